/*
 * Holds the finish-visit page's choices, passed from the fragment to FinishVisitManager; every
 * field starts null.
 */
package net.fentalio.vsfa.v104v.work;

import net.fentalio.vsfa.v001v.common.INeedSaveData;

public class FinishVisitNeedSaveData implements INeedSaveData {

    public String NextVisitDate;
    public String SelectedNextVisitTypeKey;
    public String SelectedNextVisitTypeValue;
    public String SelectedRemarkKey;
    public String SelectedRemarkValue;
    public String VisitNote;
    public String CustomerGradeID;
}
