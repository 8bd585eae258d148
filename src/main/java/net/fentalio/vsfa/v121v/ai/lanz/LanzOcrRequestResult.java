/*
 * Holds a LANZOCR result response as raw JSON plus its parsed Parameters, and classifies it; all
 * three checks return false when Parameters is null.
 */
package net.fentalio.vsfa.v121v.ai.lanz;

public class LanzOcrRequestResult {
    public String JSON;
    public LanzOcrRequestResultParameters Parameters;

    /**
     * 是否出现错误,当返回的 image_err 数组包含数据时
     * @return 有错误则返回true
     */
    public boolean isHadError() {
        return (Parameters != null && Parameters.image_err != null && Parameters.image_err.length > 0);
    }

    /**
     * 是否需要重试获取结果（还没获得结果）
     * @return 需要进行重试获取结果 则返回true
     */
    public boolean isNeedWaiting(){
        // A null Results array means the server is not finished and the caller should poll again,
        // while an empty array means a finished request with nothing found.
        return (Parameters != null && Parameters.Results == null);
    }

    /**
     * 没有结果（结果数组为空）
     * @return 没有结果 则返回true
     */
    public boolean isNoResult(){
        return (Parameters != null && Parameters.Results != null && Parameters.Results.length == 0);
    }
}
