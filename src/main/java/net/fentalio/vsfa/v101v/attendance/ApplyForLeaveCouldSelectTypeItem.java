package net.fentalio.vsfa.v101v.attendance;

/**
 * A leave or business-trip type that can be picked in ApplyForLeaveTypeSelectDialog: its key,
 * name and icon.
 */
public class ApplyForLeaveCouldSelectTypeItem {
    public String Key;
    public String Name;
    public int ImageResId;
}
