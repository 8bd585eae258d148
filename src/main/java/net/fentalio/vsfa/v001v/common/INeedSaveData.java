package net.fentalio.vsfa.v001v.common;

/**
 * 需要保存的数据: the data of a visit step that its state manager keeps and saves.
 */
public interface INeedSaveData {
}
