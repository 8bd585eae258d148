/*
 * Checks in the background whether the app is running in an unsafe environment. When the check
 * finishes, it either logs the findings or, if server settings require it, shows a blocking dialog
 * whose OK button starts a logout request. checkAsync gathers the signals into one
 * DebugInfoBuilder shared by the background step and the completion step: debugging, root,
 * emulator, virtual-APK container, blacklisted installed apps, other apps' native libraries in the
 * process, Xposed and the signature digest. getSystemBuildPropInfo and getProcSelfMaps supply the
 * raw text that checkAsync searches. Some signals block on their own; others block only when a
 * flag read through CM01_LesseeCM enables them.
 */
package net.fentalio.vsfa.v008v.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;

import com.lahm.library.EasyProtectorLib;
import com.lahm.library.SecurityCheckUtil;
import com.lahm.library.VirtualApkCheckUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.DebugInfoBuilder;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.JsonUtils;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.SystemPropertiesProxy;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.v002v.entity.CM01_LesseeCM;
import net.fentalio.vsfa.v005v.push.VSfaPushManager;
import net.fentalio.vsfa.v030v.main.WebApiLogout;

public class AntiFraudHelper {

    private static final String TAG ="AntiFraud";

    /**
     * 检测是否处于不安全的运行环境
     */
    public static void checkAsync(final Activity activity){
        // Runs every check off the calling thread and returns true on the first signal judged
        // blocking. The activity is used only afterwards, to show the dialog and start the logout.
        new ParallelAsyncTask<Void, Void, Boolean>(){
            // Collects name=value pairs, separated by '|', from every check in order. All checks
            // run before the decision block, so the logged record shows every signal, not just the
            // one that decided the result.
            final DebugInfoBuilder mDebugInfo = new DebugInfoBuilder();
            @Override
            protected Boolean doInBackground(Void[] params) {
                try{
                    boolean isDebug = EasyProtectorLib.checkIsDebug(VSfaApplication.getInstance());
                    mDebugInfo.append("isDebug=", isDebug, "|");
                    if (isDebug)LogEx.w(TAG, "isDebug=", isDebug);
                    boolean isRoot = EasyProtectorLib.checkIsRoot();
                    mDebugInfo.append("isRoot=", isRoot, "|");
                    if (isRoot)LogEx.w(TAG, "isRoot=", isRoot);
                    boolean findEmulatorResult = EasyProtectorLib.checkIsRunningInEmulator(VSfaApplication.getInstance(),
                            s -> mDebugInfo.append("findEmulator=", s.replaceAll("[\r\n]+"," ").replace(" = ", "="), "|"));
                    mDebugInfo.append("findEmulatorResult=", findEmulatorResult, "|");
                    if (findEmulatorResult)LogEx.w(TAG, "findEmulator=", findEmulatorResult);

                    String systemBuildPropInfo = getSystemBuildPropInfo();
                    // The test is case-insensitive through uppercasing. The x86 labels in
                    // getSystemBuildPropInfo use fullwidth digits, so only property values, such
                    // as an ABI list containing x86, can match.
                    boolean isX86 = systemBuildPropInfo.toUpperCase().contains("X86");
                    if (isX86)LogEx.w(TAG, "检测到X86标识!大概率是模拟器!");
                    // A case-sensitive search over the whole property dump, which includes the
                    // gsm.sim.state value.
                    boolean isNoSim = systemBuildPropInfo.contains("NOT_READY");
                    if (isNoSim)LogEx.w(TAG, "居然没有SIM卡?应该是模拟器吧?");
                    // The long property dump goes into the record only when it triggered a signal,
                    // which keeps normal logs short.
                    if (isX86 || isNoSim)mDebugInfo.append("systemBuildPropInfo=", systemBuildPropInfo, "|");

                    String VirtualApkTypeFileName = null;
                    // Extra package names are added to the shared singleton list, followed by
                    // names from the server setting NoRunInUnSafeEnvVirtPkgs. This happens before
                    // the virtual-APK check and the installed-app scan below read the list.
                    VirtualApkCheckUtil.getSingleInstance().virtualPkgs.add("io.xudwoftencentmm");
                    VirtualApkCheckUtil.getSingleInstance().virtualPkgs.add("com.aklala.rwx");
                    VirtualApkCheckUtil.getSingleInstance().virtualPkgs.add("com.xgtl.assistant");
                    VirtualApkCheckUtil.getSingleInstance().virtualPkgs.add("privacy.protector.fun");
                    VirtualApkCheckUtil.getSingleInstance().virtualPkgs.addAll(CM01_LesseeCM.getListFromSecondServerFirstThenMainServer("NoRunInUnSafeEnvVirtPkgs"));
                    // The file name handed to the virtual-APK check is a fixed prefix plus the
                    // current process name, so each process gets its own name.
                    VirtualApkTypeFileName = "jML_AI2FangXiaoAiLenz" + SecurityCheckUtil.getSingleInstance().getCurrentProcessName();
                    String inVirtualApkType = EasyProtectorLib.checkIsRunningInVirtualApk(VSfaApplication.getInstance(), VirtualApkTypeFileName, null);
                    mDebugInfo.append("inVirtualApkType=", inVirtualApkType, "|");
                    // The check returns a description string; any non-blank value counts as
                    // running inside a virtual APK.
                    boolean inVirtualApk = TextUtils.isNotEmptyAndNotOnlyWhiteSpace(inVirtualApkType);
                    if (inVirtualApk) LogEx.w(TAG, "inVirtualApk=", inVirtualApk);

                    String pkgsList = null;
                    boolean isHadVirtualApkInstall = false;
                    pkgsList = VSfaPushManager.getAppList();
                    for(String virtualPkg:VirtualApkCheckUtil.getSingleInstance().virtualPkgs){
                        // A plain substring test on the app-list text. The first match stops the
                        // scan and records which blacklisted package was found.
                        if(pkgsList.contains(virtualPkg)){
                            isHadVirtualApkInstall = true;
                            mDebugInfo.append("isHadVirtualApkInstall=", true, "黑名单APP=", virtualPkg,"|");
                            break;
                        }
                    }
                    if(isHadVirtualApkInstall)LogEx.w(TAG, "isHadVirtualApkInstall=", isHadVirtualApkInstall);

                    final String proc = getProcSelfMaps();
                    // Any non-blank text counts as a hit, and the full text is written to the
                    // record either way.
                    boolean isHadOtherAppSoInfo = TextUtils.isNotEmptyAndNotOnlyWhiteSpace(proc);
                    mDebugInfo.append("isHadOtherAppSoInfo=", isHadOtherAppSoInfo, "|","procSelfMaps=",proc,"|");
                    if (isHadOtherAppSoInfo) LogEx.w(TAG, "isHadOtherAppSoInfo=", isHadOtherAppSoInfo, "procSelfMaps=", proc);

                    boolean isXposedExist = EasyProtectorLib.checkIsXposedExist();
                    mDebugInfo.append("isXposedExist=", isXposedExist, "|");
                    if (isXposedExist) LogEx.w(TAG, "isXposedExist=", isXposedExist);

                    // The MD5 of the signature value from EasyProtectorLib is compared with a
                    // fixed hex digest; any other digest sets the mismatch flag.
                    boolean isSignatureNoMatched = !"81F854E925D27F63E3F8F0F91D2C12B5".equals(
                            Utils.computeMd5(EasyProtectorLib.checkSignature(VSfaApplication.getInstance())));
                    mDebugInfo.append("isSignatureNoMatched=", isSignatureNoMatched, "|");
                    if (isSignatureNoMatched) LogEx.w(TAG, "isSignatureNoMatched=", isSignatureNoMatched);

                    {//运行环境不安全时的处理逻辑!
                        //是否在调试环境
                        if (isDebug)return true;
                        // Conditions are tested in a fixed order and the first that holds returns
                        // true. Debugging (above), Xposed and signature mismatch block
                        // unconditionally. The rest block only when their flag is set, read with
                        // the boolean given beside each key: true for emulator, foreign .so and
                        // x86; false for root, virtual APK, blacklisted apps and no SIM.
                        if (isRoot && CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("NoRunInUnSafeEnvAndNoRooted", false))return true;
                        //是否运行在模拟器环境下
                        if (findEmulatorResult && CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("NoRunInUnSafeEnvAndFindEmulator", true))return true;
                        //运行时所属的APK是否是虚拟APK(如Sandbox)
                        if (inVirtualApk && CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("NoRunInUnSafeEnvAndInVirtualApk", false))return true;
                        //是否安装了黑名单中的APP
                        if (isHadVirtualApkInstall && CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("NoRunInUnSafeEnvAndNoVirtualApkInstall", false))return true;
                        //是否有其它应用的so文件被加载到当前进程
                        if (isHadOtherAppSoInfo && CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("NoRunInUnSafeEnvAndNoOtherAppSo", true))return true;
                        //X86
                        if (isX86 && CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("NoRunInUnSafeEnvAndNoX86", true))return true;
                        //没有SIM卡
                        if (isNoSim && CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("NoRunInUnSafeEnvAndNoNoSIM", false))return true;
                        //是否存在Xposed
                        if (isXposedExist)return true;
                        //应用签名和正式版的签名摘要不符
                        if (isSignatureNoMatched)return true;
                    }
                    // Reached when no signal blocks; for example, a rooted device whose
                    // NoRunInUnSafeEnvAndNoRooted read gives false ends here if nothing else
                    // holds.
                    return false;
                }catch (Exception ex){
                    // Any exception from a check is logged and treated as a safe environment, so
                    // onPostExecute only writes the record at info level.
                    LogEx.e(TAG, ex);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean b){
                // A false result only logs the record at info level. A true result logs it as a
                // warning and may block the user.
                if(!b) {
                    LogEx.i(TAG, mDebugInfo);
                }else{
                    LogEx.w(TAG, mDebugInfo);
                    // Even a true result shows the dialog only when NoRunInUnSafeEnv or
                    // NoRunInUnSafeEnvAndNoRooted is enabled, both read through the one-argument
                    // overload.
                    if(CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("NoRunInUnSafeEnv") || CM01_LesseeCM.getBoolFromSecondServerFirstThenMainServer("NoRunInUnSafeEnvAndNoRooted")) {
                        // A dialog cannot be attached to a finishing or destroyed activity, so the
                        // finding is only logged. isDestroyed exists from API 17, hence the
                        // version guard.
                        if (activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
                            LogEx.w(TAG, "检测到运行环境不安全", "但是主界面没有正常显示", "所以没有正常弹出警告对话框");
                        } else if (new File(activity.getFilesDir(), "!Ye6c692e7f873135fddf602c60f64a3ec6").exists()) {
                            LogEx.w(TAG, "!!!检测到当前设备为测试专用!!!");
                        } else {
                            //点击确定后发出注销请求
                            MessageUtils.showOkMessageBox(activity, "检测到运行环境不安全", "应公司要求:不允许继续使用!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing OK calls WebApiLogout.executGetCancel with the same
                                    // activity, which is the logout request the comment above
                                    // refers to.
                                    WebApiLogout.executGetCancel(activity);
                                }
                            });
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * 当前进程加载的别的应用的SO
     */
    public static String getProcSelfMaps() {
        // Scans this process's memory map for .so files under /data/app/ or /data/data/ and
        // returns one line per hit: package, tab, full map line. Libraries in other directories
        // are ignored.
        try {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader("/proc/self/maps"));
                StringBuilder res = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.endsWith(".so") && (line.contains("/data/app/") || line.contains("/data/data/"))){
                        // The offset skips the directory prefix, counted from the line's first
                        // '/': 10 is the length of '/data/app/' and 11 of '/data/data/'. For
                        // example, '/data/app/com.a.b-1/lib/arm/libx.so' gives pkg 'com.a.b-1'.
                        int startIndex = line.indexOf("/") + (line.contains("/data/app/") ? 10 : 11);
                        int endIndex = line.indexOf("/", startIndex);
                        String pkg = line.substring(startIndex, endIndex);
                        // From API 30 the install path can have an extra '~~…==' segment first, as
                        // in '/data/app/~~Xy==/com.a.b-1/...'. In that case the following segment
                        // is taken as the package.
                        if (Build.VERSION.SDK_INT >= 30 && pkg.startsWith("~~") && pkg.endsWith("==")) {//Android 11 以上, 路径中包名前还有一层 ~~xxx== 目录
                            startIndex = endIndex + 1;
                            endIndex = line.indexOf("/", startIndex);
                            pkg = line.substring(startIndex, endIndex);
                        }
                        // Libraries whose package segment starts with this prefix are dropped, so
                        // only other apps' .so files are reported.
                        if(pkg.startsWith("net.fentalio.sfa")) continue;//剔除APP自己的so
                        res.append(pkg).append('\t').append(line).append('\n');
                    }
                }
                return res.toString();
            } finally {
                // The reader is closed whether the scan returns or throws; a failure while closing
                // is caught below like any read error.
                if (bufferedReader != null)
                    bufferedReader.close();
            }
        } catch (Exception e) {
            // On any error, including a substring failure on an unexpected path shape, the
            // exception text is returned. Because that text is non-blank, checkAsync counts it as
            // foreign .so info.
            return e.toString();
        }
    }

    /**
     * Builds one string of '|'-prefixed label=value pairs from system properties and Build fields.
     * checkAsync searches it for X86 and NOT_READY and logs it when either matches.
     */
    public static String getSystemBuildPropInfo(){
        StringBuilder sb = new StringBuilder();
        sb.append("|ro.arch=");sb.append(SystemPropertiesProxy.get("ro.arch"));
        // The '８６' in this label are fullwidth digits, while the property key itself uses ASCII
        // 86.
        sb.append("|dalvik.vm.isa.x\uFF18\uFF16.variant=");sb.append(SystemPropertiesProxy.get("dalvik.vm.isa.x86.variant"));
        sb.append("|dalvik.vm.isa.x\uFF18\uFF16.features=");sb.append(SystemPropertiesProxy.get("dalvik.vm.isa.x86.features"));

        sb.append("|ro.dalvik.vm.isa.arm=");sb.append(SystemPropertiesProxy.get("ro.dalvik.vm.isa.arm"));

        sb.append("|CPU_ABI=");sb.append(Build.CPU_ABI);
        sb.append("|CPU_ABI2=");sb.append(Build.CPU_ABI2);

        sb.append("|ro.product.cpu.abilist=");sb.append(SystemPropertiesProxy.get("ro.product.cpu.abilist"));
        sb.append("|ro.product.cpu.abilist32=");sb.append(SystemPropertiesProxy.get("ro.product.cpu.abilist32"));
        sb.append("|ro.product.cpu.abilist64=");sb.append(SystemPropertiesProxy.get("ro.product.cpu.abilist64"));

        // The SUPPORTED_* arrays exist only from API 21 (LOLLIPOP). Each is written as JSON so its
        // entries stay in one field.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            sb.append("|SUPPORTED_ABIS=");sb.append(JsonUtils.toJson(Build.SUPPORTED_ABIS));
            sb.append("|SUPPORTED_32_BIT_ABIS=");sb.append(JsonUtils.toJson(Build.SUPPORTED_32_BIT_ABIS));
            sb.append("|SUPPORTED_64_BIT_ABIS=");sb.append(JsonUtils.toJson(Build.SUPPORTED_64_BIT_ABIS));
        }

        sb.append("|ro.build.description=");sb.append( SystemPropertiesProxy.get("ro.build.description"));
        sb.append("|ro.build.fingerprint=");sb.append( SystemPropertiesProxy.get("ro.build.fingerprint"));
        sb.append("|FINGERPRINT=");sb.append(Build.FINGERPRINT);
        sb.append("|ro.bootimage.build.fingerprint=");sb.append( SystemPropertiesProxy.get("ro.bootimage.build.fingerprint"));
        sb.append("|ro.build.characteristics=");sb.append( SystemPropertiesProxy.get("ro.build.characteristics"));
        sb.append("|BOOTLOADER=");sb.append(Build.BOOTLOADER);
        sb.append("|ro.bootmode=");sb.append( SystemPropertiesProxy.get("ro.bootmode"));

        sb.append("|init.svc.adbd=");sb.append(SystemPropertiesProxy.get("init.svc.adbd"));
        sb.append("|init.svc.su_daemon=");sb.append(SystemPropertiesProxy.get("init.svc.su_daemon"));

        sb.append("|ro.debuggable=");sb.append(SystemPropertiesProxy.get("ro.debuggable"));

        sb.append("|ro.allow.mock.location=");sb.append(SystemPropertiesProxy.get("ro.allow.mock.location"));

        // This value is what the NOT_READY test in checkAsync is meant to catch when a device has
        // no SIM.
        sb.append("|gsm.sim.state=");sb.append(SystemPropertiesProxy.get("gsm.sim.state"));
        sb.append("|gsm.network.type=");sb.append(SystemPropertiesProxy.get("gsm.network.type"));
        sb.append("|ID=");sb.append(Build.ID);
        sb.append("|ro.boot.serialno=");sb.append(SystemPropertiesProxy.get("ro.boot.serialno"));
        sb.append("|net.hostname=");sb.append(SystemPropertiesProxy.get("net.hostname"));
        sb.append("|net.bt.name=");sb.append(SystemPropertiesProxy.get("net.bt.name"));

        sb.append("|DISPLAY=");sb.append(Build.DISPLAY);

        sb.append("|PRODUCT=");sb.append(Build.PRODUCT);
        sb.append("|DEVICE=");sb.append(Build.DEVICE);
        sb.append("|BOARD=");sb.append(Build.BOARD);
        sb.append("|MANUFACTURER=");sb.append(Build.MANUFACTURER);
        sb.append("|BRAND=");sb.append(Build.BRAND);
        sb.append("|MODEL=");sb.append(Build.MODEL);
        sb.append("|RADIO=");sb.append(Build.RADIO);
        sb.append("|HARDWARE=");sb.append(Build.HARDWARE);
        sb.append("|TYPE=");sb.append(Build.TYPE);
        sb.append("|TAGS=");sb.append(Build.TAGS);
        sb.append("|USER=");sb.append(Build.USER);
        sb.append("|HOST=");sb.append(Build.HOST);
        return sb.toString();
    }
}
