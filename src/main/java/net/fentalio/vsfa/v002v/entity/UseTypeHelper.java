package net.fentalio.vsfa.v002v.entity;

/**
 * 使用类型: the use-type names, styles and price rules, which are those of C042.
 */
public class UseTypeHelper extends C042 {
}
