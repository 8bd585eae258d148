package net.fentalio.vsfa.v007v.print;

/**
 * 内部单据: the plain footer only, no stamp or QR codes (those are added by VSfaBasePrintTemplateOuter).
 */
public abstract class VSfaBasePrintTemplateInner extends VSfaBasePrintTemplate {
}
