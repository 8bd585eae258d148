package net.fentalio.framework.printer;

/**
 * 各型号驱动的PrinterWrapper的基类
 */
public abstract class BasePrinter implements IPrinter {
}
