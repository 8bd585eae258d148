package net.fentalio.vsfa.v104v.work;

/**
 * 按工作模板保存的拜访进度。与 v031v 的拜访共用同一份存储，这里只补上旧拜访页面按环节序号记录的当前页
 */
public class WorkStepState extends net.fentalio.vsfa.v031v.worktemplate.WorkStepState {

    public WorkStepState(String workTemplateID) {
        super(workTemplateID);
    }

    /**
     * 上次停留的环节序号，没有时为 -1
     */
    public int getLastPageSelectedIndex() {
        return mPreferences.getInt("LastPageSelectedIndex", -1);
    }

    public void setLastPageSelectedIndex(int lastPageSelectedIndex) {
        putInt("LastPageSelectedIndex", lastPageSelectedIndex).commit();
    }
}
