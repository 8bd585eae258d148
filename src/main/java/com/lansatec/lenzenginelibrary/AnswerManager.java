package com.lansatec.lenzenginelibrary;

import android.content.Context;

import com.lansatec.lenzenginelibrary.bean.SaveQuestionAnswer;
import com.lansatec.lenzenginelibrary.constants.StitchConstants;
import com.lansatec.lenzenginelibrary.util.StitchPathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 每个业务id的答案(SaveQuestionAnswer)序列化保存在其拼接目录的Stitch.dat中
 */
public class AnswerManager {

    private AnswerManager() {
    }

    private static class Holder {
        private static final AnswerManager INSTANCE = new AnswerManager();
    }

    public static AnswerManager getInstance() {
        return Holder.INSTANCE;
    }

    private File getAnswerFile(Context context, String businessDataId) {
        return new File(StitchPathUtil.getStitchDir(context, businessDataId), StitchConstants.STITCH_DATA_FILE_NAME);
    }

    /**
     * 已保存的答案;没有保存过或读取失败时返回null
     */
    public synchronized SaveQuestionAnswer getSaveQuestionAnswer(Context context, String businessDataId) {
        File file = getAnswerFile(context, businessDataId);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            in = new ObjectInputStream(fis);
            return (SaveQuestionAnswer) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 已保存的答案,没有时返回新的空答案
     */
    public SaveQuestionAnswer getAnswer(Context context, String businessDataId) {
        SaveQuestionAnswer answer = getSaveQuestionAnswer(context, businessDataId);
        return answer != null ? answer : new SaveQuestionAnswer();
    }

    public synchronized boolean saveAnswer(Context context, String businessDataId, SaveQuestionAnswer answer) {
        ObjectOutputStream out = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(getAnswerFile(context, businessDataId));
            out = new ObjectOutputStream(fos);
            out.writeObject(answer);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            } else if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
