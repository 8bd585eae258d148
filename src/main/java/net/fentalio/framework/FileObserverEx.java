/*
 * Watches a directory and all its subdirectories by running one FileObserver per directory and
 * funnelling their events into a single listener. startWatching walks the tree from the root path,
 * registers an observer for each directory in mObservers keyed by full path, and then starts them
 * all. Each observer's events reach the outer onEvent with the directory path prefixed; it
 * notifies the listener, then adds observers for directories created or moved in and stops those
 * for directories deleted or moved out. mObservers is shared between event callbacks and
 * start/stop, so every access to it is synchronized on this instance.
 */
package net.fentalio.framework;

import android.os.FileObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class FileObserverEx extends FileObserver {
    /**
     * Bit values of the Linux inotify events and flags; they are combined with | to build the mask
     * passed to the constructor.
     */
    public static final int IN_ACCESS = 0x00000001;
    public static final int IN_MODIFY = 0x00000002;
    public static final int IN_ATTRIB = 0x00000004;
    public static final int IN_CLOSE_WRITE = 0x00000008;
    public static final int IN_CLOSE_NOWRITE = 0x00000010;
    public static final int IN_OPEN = 0x00000020;
    public static final int IN_MOVED_FROM = 0x00000040;
    public static final int IN_MOVED_TO = 0x00000080;
    public static final int IN_CREATE = 0x00000100;
    public static final int IN_DELETE = 0x00000200;
    public static final int IN_DELETE_SELF = 0x00000400;
    public static final int IN_MOVE_SELF = 0x00000800;
    /**
     * Union of the twelve single event bits from IN_ACCESS to IN_MOVE_SELF.
     */
    public static final int IN_ALL_EVENTS = 0x00000FFF;
    public static final int IN_UNMOUNT = 0x00002000;
    public static final int IN_Q_OVERFLOW = 0x00004000;
    public static final int IN_IGNORED = 0x00008000;
    /** 保留事件位与特殊标记位（IN_UNMOUNT除外）的掩码 */
    private static final int IN_ALL_EVENTS_DEBUG_ONLY = 0x0000EFFF;
    public static final int IN_ONLYDIR = 0x01000000;
    public static final int IN_DONT_FOLLOW = 0x02000000;
    public static final int IN_EXCL_UNLINK = 0x04000000;
    public static final int IN_MASK_ADD = 0x20000000;
    public static final int IN_ISDIR = 0x40000000;
    public static final int IN_ONESHOT = 0x80000000;

    /**
     * One value per event bit, plus UNKNOWN for anything getFromEventNo cannot match.
     */
    public static enum EventActions{
        ACCESS,//#define IN_ACCESS		0x00000001	/* 访问*/
        MODIFY,//#define IN_MODIFY		0x00000002	/* 修改*/
        ATTRIB,//#define IN_ATTRIB		0x00000004	/* 元数据已更改*/
        CLOSE_WRITE,//#define IN_CLOSE_WRITE	0x00000008	/*为了可写入而打开的文件或目录已关闭*/
        CLOSE_NOWRITE,//#define IN_CLOSE_NOWRITE	0x00000010	/*文件或目录为了只读以开启（已关闭）*/
        OPEN, //#define IN_OPEN		0x00000020	/* 文件或目录已开启*/
        MOVED_FROM,//#define IN_MOVED_FROM	0x00000040	/* 被监控的堆积已移出*/
        MOVED_TO,//#define IN_MOVED_TO		0x00000080	/*已将文件或目录移入已监控的文件夹*/
        CREATE,//#define IN_CREATE		0x00000100	/*已文件或目录已创建于监控目录内*/
        DELETE,//#define IN_DELETE		0x00000200	/* 被监控的堆积内的文件或目录已删除*/
        DELETE_SELF,//#define IN_DELETE_SELF	0x00000400	/*已删除被监控的文件或目录本身*/
        MOVE_SELF,//#define IN_MOVE_SELF        0x00000800  /*已移动被监控的文件或目录本身*/
        // 以下是特殊标记
        UNMOUNT,//#define IN_UNMOUNT          = 0x00002000
        Q_OVERFLOW,//#define IN_Q_OVERFLOW       = 0x00004000
        IGNORED,//#define IN_IGNORED          = 0x00008000

        UNKNOWN;

        public static EventActions getFromEventNo(int event){
            // Masking drops flag bits such as IN_ISDIR, so 0x40000100 (a directory created)
            // becomes 0x100 and maps to CREATE; the switch needs exactly one remaining bit, so a
            // value like 0x102 maps to UNKNOWN.
            switch (event & IN_ALL_EVENTS_DEBUG_ONLY)
            {
                case IN_ACCESS: return ACCESS;
                case IN_MODIFY: return MODIFY;
                case IN_ATTRIB: return ATTRIB;
                case IN_CLOSE_WRITE: return CLOSE_WRITE;
                case IN_CLOSE_NOWRITE: return CLOSE_NOWRITE;
                case IN_OPEN: return OPEN;
                case IN_MOVED_FROM: return MOVED_FROM;
                case IN_MOVED_TO: return MOVED_TO;
                case IN_CREATE: return CREATE;
                case IN_DELETE: return DELETE;
                case IN_DELETE_SELF: return DELETE_SELF;
                case IN_MOVE_SELF: return MOVE_SELF;
                case IN_UNMOUNT: return UNMOUNT;
                case IN_Q_OVERFLOW: return Q_OVERFLOW;
                case IN_IGNORED: return IGNORED;
                default:
                    return UNKNOWN;
            }
        }
    }

    public interface OnFileObserverEventListener {
        void onFileObserverEvent(int event,EventActions eventAction,boolean isDir,String fileRelativePath);
    }

    /**
     * Watches one directory; the outer class keeps one of these per directory in the tree.
     */
    private class SingleFileObserver extends FileObserver {
        private String mPath;
        public SingleFileObserver(String path, int mask) {
            super(path, mask);
            mPath = path;
        }
        @Override
        public void onEvent(int event, String path) {
            // Events carry a name relative to the watched directory, or null for the directory
            // itself; prefixing mPath gives the full path used as the key in mObservers.
            FileObserverEx.this.onEvent(event, (null == path) ? (mPath) : (mPath + "/" + path));
        }
    }
    private OnFileObserverEventListener mEventListener;
    /**
     * Null while not watching; startWatching creates it and stopWatching sets it back to null.
     */
    private Map<String, SingleFileObserver> mObservers;
    private String mPath;
    /**
     * The same mask is given to every per-directory observer, including ones added later for new
     * subdirectories.
     */
    private int mMask;

    public FileObserverEx(String path, int mask,OnFileObserverEventListener eventListener) {
        super(path, mask);
        mPath = path;
        mMask = mask;
        mEventListener = eventListener;
    }

    @Override
    public void onEvent(int event, String path) {
        onEventWhenDebug(event,path);
        // IN_ISDIR marks events about a directory; only those change the set of observers.
        boolean inIsDir = (event & IN_ISDIR) != 0;
        EventActions eventAction = EventActions.getFromEventNo(event);
        // The listener is notified before the observer set is updated, outside the lock, and
        // without a null check, so one must be supplied.
        mEventListener.onFileObserverEvent(event,eventAction,inIsDir,path);
        // Following added and removed subdirectories needs IN_CREATE or IN_MOVED_TO, and IN_DELETE,
        // IN_DELETE_SELF or IN_MOVED_FROM in the mask.
        synchronized (this) {
            if (null == mObservers) {
                // After stopWatching, events still reach the listener but no observers are added
                // or removed.
                return;
            }
            if (inIsDir && (eventAction == EventActions.DELETE_SELF || eventAction == EventActions.DELETE
                    || eventAction == EventActions.MOVED_FROM)) {
                SingleFileObserver sfo = mObservers.get(path);
                if (null != sfo) {
                    sfo.stopWatching();
                }
                // The entry is removed even when no observer was stored under that path.
                mObservers.remove(path);
            } else if (inIsDir && (eventAction == EventActions.CREATE || eventAction == EventActions.MOVED_TO)) {
                // A new subdirectory gets its own observer at once; subdirectories it already
                // contains are not scanned, only ones created in it later are picked up.
                SingleFileObserver sfo = new SingleFileObserver(path, mMask);
                sfo.startWatching();
                mObservers.put(path, sfo);
            }
        }
    }

    @Override
    public synchronized void startWatching() {
        // Already watching: a second call does nothing.
        if (null != mObservers) {
            return;
        }

        mObservers = new HashMap<String, FileObserverEx.SingleFileObserver>();
        // An explicit stack gives a depth-first walk without recursion, so tree depth does not
        // grow the call stack.
        Stack<String> stack = new Stack<String>();
        stack.push(mPath);

        do {
            String currentPath = stack.pop();
            // Every visited path gets an observer, the root included.
            mObservers.put(currentPath, new SingleFileObserver(currentPath, mMask));
            File[] files = new File(currentPath).listFiles();
            // listFiles returns null for an unreadable path or one that is not a directory;
            // continue jumps to the loop test, so the walk goes on with the remaining paths.
            if(files==null||files.length==0)continue;
            for (File f : files) {
                String fileName = f.getName();
                if (f.isDirectory() &&
                        !fileName.equals(".") &&
                        !fileName.equals("..")) {
                    stack.push(f.getPath());
                }
            }
        } while (!stack.empty());

        // Observers are started only after the whole tree has been registered.
        for (Map.Entry<String, SingleFileObserver> sfo : mObservers.entrySet()) {
            sfo.getValue().startWatching();
        }
    }

    @Override
    public synchronized void stopWatching() {
        if (null == mObservers) {
            return;
        }
        for (Map.Entry<String, SingleFileObserver> sfo : mObservers.entrySet()) {
            sfo.getValue().stopWatching();
        }
        // Clearing and then nulling lets a later startWatching rebuild the tree from scratch.
        mObservers.clear();
        mObservers = null;
    }

    private void onEventWhenDebug(int event,String fileRelativePath){
    }
}
