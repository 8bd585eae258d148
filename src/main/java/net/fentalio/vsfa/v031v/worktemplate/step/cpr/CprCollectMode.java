package net.fentalio.vsfa.v031v.worktemplate.step.cpr;

/**
 * How the objects of a CPR group are collected (MS139 config ModeKey): all objects as a whole,
 * objects picked by the user and required, or objects picked by the user and optional.
 */
public enum CprCollectMode {
    MODE_01_对象整体,
    MODE_02_对象可选_必填,
    MODE_03_对象可选
}
