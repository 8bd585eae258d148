/*
 * Creates data-sync tasks, saves them through the DAOs and runs them on worker threads. init
 * stores a request template, the config and a callback URL through SyncState. The task methods
 * read these back through a new SyncState and stop with a toast, or throw, when they are missing,
 * so init must run first. Each task gets a fresh request stamped by createNewTaskEntityInfo, is
 * saved with status "0", and is passed to a SyncTaskProcessThread that shares the one static
 * handler. The createUpload* helpers only queue rows of table IDs or image paths, and image rows
 * are read back by task ID when an image task starts.
 */
package com.sylatia.datasync2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sylatia.datasync2.config.DataSyncConfigInfo;
import com.sylatia.datasync2.dbaccess.SyncTaskInfoDAO;
import com.sylatia.datasync2.dbaccess.UploadImageInfoDAO;
import com.sylatia.datasync2.entity.SyncTaskInfo;
import com.sylatia.datasync2.entity.SyncTaskInfoDetail;
import com.sylatia.datasync2.entity.UploadImageInfo;

import java.util.List;

import net.fentalio.framework.BaseApplication;
import net.fentalio.framework.InnerClock;
import net.fentalio.framework.db.BaseEntity;
import net.fentalio.framework.db.DBHelper;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.RandomUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;

/**
 * 同步任务管理者
 * 	1、创建同步任务
 * 	2、执行同步任务
 * 	3、同步结束后回调
 */
public final class SyncTaskManager {
	private static final String TAG = "DataSync|SyncTaskManager";

	/**
	 * Suffix that turns a request ID into the task ID of its image-upload task; createUploadImage
	 * stores image rows under the same suffixed ID, so both sides must be given the plain request
	 * ID.
	 */
	public static final String IMAGE_EXTEND = "_IMAGE";
	
	/** 任务处理的handler*/
	private static final SyncTaskHandler _handler = new SyncTaskHandler();
	
	
	/**
	 * Shown as a toast and logged when init has not supplied a request or config; processALL also
	 * uses it as its exception message.
	 */
	private static final String ERROR_MESSAGE_OF_NONE_REQUEST = "丢失请求参数配置内容，无法执行!";
	
	/**
	 * Only static methods; no instances.
	 */
	private SyncTaskManager() {}
	
	/**
	 * 设置同步API回调的初始化
	 * @param request 服务端请求的参数配置信息
	 * @param cfg 同步任务的配置信息（数据库）
	 * @param callbackAPI 同步任务执行后回调API地址
	 */
	public static synchronized void init(Context context ,SyncRequest request, DataSyncConfigInfo cfg, String callbackAPI){
		// The values go in through this SyncState and are later read through new SyncState
		// instances, so they must outlast this call; any failure is only logged and not reported
		// to the caller.
		try {
			SyncState state = new SyncState(context);
			state.setSyncRequest(request);
			state.setDataSyncConfigInfo(cfg);
			state.setApiUrl(callbackAPI);
			LogEx.i(TAG, "初始化数据同步管理者.");
		} catch (Exception e) {
			LogEx.e(TAG, e);
		}
	}
	
	
	/**
	 * 创建上传数据同步的任务并异步执行
	 * @param requestID 请求ID
	 * @param modeCode 功能的编码
	 * @param processListener 进度回调接口
	 */
	public static void startUploadDataProcessThread(String requestID, String modeCode, final IProgressListener processListener){
		LogEx.i(TAG, String.format("创建任务ID为%1$s的上传数据[%2$s]的数据同步任务.", requestID, modeCode));
		try {
			BaseApplication application = BaseApplication.getInstance();
			SyncState state = new SyncState(application);
			SyncRequest request = state.getSyncRequest();
			if(request == null || state.getDataSyncConfigInfo() == null){
				ToastEx.makeTextAndShowLong(ERROR_MESSAGE_OF_NONE_REQUEST);
				LogEx.e(TAG, ERROR_MESSAGE_OF_NONE_REQUEST);
				return;
			}
			// createNewTaskEntityInfo writes the request ID and codes onto the request it
			// receives, so it is given the object from copyNewRequest rather than the one held by
			// SyncState.
			request = SyncRequest.copyNewRequest(request);
			// Sync type "1" marks a data-upload task; a null result means building the task failed
			// and was already logged.
			SyncTaskInfo info = createNewTaskEntityInfo(requestID, modeCode, "1", request);
			if(info == null){
				LogEx.e(TAG, "createNewTaskEntityInfo == null 创建数据上传任务失败");
				return;
			}
			SyncTaskInfoDAO infoDAO = new SyncTaskInfoDAO();
			// The task row is stored with status "0" before its thread starts.
			infoDAO.saveOrUpdate(info);
			
			SyncTaskProcessThread processThread = new SyncTaskProcessThread(application, _handler, state.getDataSyncConfigInfo(), info, processListener);
			processThread.start();
		} catch (Exception e) {
			LogEx.e(TAG, e);
		}
		
	}
	
	@Deprecated
	public static void createUploadData (Context context, String task_id, String table_name, String table_id){
		// The context argument is ignored.
		createUploadData(task_id, table_name, table_id);
	}
	
	/**
	 * 上传单条数据的任务
	 * @param task_id 注冊任务ID
	 * @param table_name 表名
	 * @param table_id 数据的ID
	 */
	public static void createUploadData (String task_id, String table_name, String table_id){
		SyncTaskInfoDetail dataSyncTaskInfoDetailInfo = new SyncTaskInfoDetail();
		// Each detail row gets its own random UUID as key; table_id links it to one row of
		// table_name.
		dataSyncTaskInfoDetailInfo.setTid(RandomUtils.getRrandomUUID()); 
		dataSyncTaskInfoDetailInfo.setTable_name(table_name);
		dataSyncTaskInfoDetailInfo.setTask_id(task_id);
		dataSyncTaskInfoDetailInfo.setTable_id(table_id);
		
		// A single row is saved directly, outside any transaction.
		SyncTaskInfoDetail.SyncTaskInfoDetailDao.getInstance().save(dataSyncTaskInfoDetailInfo);
	}
	
	@Deprecated
	public static <T extends BaseEntity> void createUploadData (Context context, String task_id, String table_name, final String tidKeyName, final List<T> entityList) {
		createUploadData(task_id, table_name, tidKeyName, entityList);
	}
	/**
	 * 批量上传
	 * @param task_id 注冊任务ID
	 * @param table_name 表名
	 * @param tidKeyName PK型id的列名，例如：OUT_ORDER_ID
	 * @param entityList 实体数组
	 */
	public static <T extends BaseEntity> void createUploadData (String task_id, String table_name, final String tidKeyName, final List<T> entityList) {
		// A null or empty list writes nothing.
		if(entityList == null || entityList.size() == 0)
			return;
		
		try {
			// The whole batch runs inside one DBHelper transaction; any exception is logged and
			// swallowed, so the caller gets no sign of failure.
			DBHelper.runInTransaction(new DBHelper.TransactionRunnable<Void, Void>() {

				@Override
				public Void runInTransaction(Void... params) {
					for (T entity : entityList) {
						SyncTaskInfoDetail dataSyncTaskInfoDetailInfo = new SyncTaskInfoDetail();
						dataSyncTaskInfoDetailInfo.setTid(RandomUtils.getRrandomUUID()); 
						dataSyncTaskInfoDetailInfo.setTable_name(table_name);
						dataSyncTaskInfoDetailInfo.setTask_id(task_id);
						// table_id is read from each entity by column name, e.g. tidKeyName
						// "OUT_ORDER_ID" stores that entity's OUT_ORDER_ID value.
						dataSyncTaskInfoDetailInfo.setTable_id(entity.getValue(tidKeyName));
						
						SyncTaskInfoDetail.SyncTaskInfoDetailDao.getInstance().save(dataSyncTaskInfoDetailInfo);
					}
					
					return null;
				}
			});
		} catch (Exception e) {
			LogEx.e(TAG, "createUploadData", "批量插入 entityList 出现未知异常", e);
		}
	}

	/**
	 * 批量上传
	 * @param task_id 注冊任务ID
	 * @param table_name 表名
	 * @param tidList id列表
	 */
	public static <T extends BaseEntity> void createUploadData (String task_id, String table_name, final List<String> tidList) {
		// Same batch flow as the entity version, but the IDs are given directly.
		if(tidList == null || tidList.size() == 0)
			return;

		try {
			DBHelper.runInTransaction(new DBHelper.TransactionRunnable<Void, Void>() {

				@Override
				public Void runInTransaction(Void... params) {
					for (String tid : tidList) {
						SyncTaskInfoDetail dataSyncTaskInfoDetailInfo = new SyncTaskInfoDetail();
						dataSyncTaskInfoDetailInfo.setTid(RandomUtils.getRrandomUUID());
						dataSyncTaskInfoDetailInfo.setTable_name(table_name);
						dataSyncTaskInfoDetailInfo.setTask_id(task_id);
						dataSyncTaskInfoDetailInfo.setTable_id(tid);

						SyncTaskInfoDetail.SyncTaskInfoDetailDao.getInstance().save(dataSyncTaskInfoDetailInfo);
					}

					return null;
				}
			});
		} catch (Exception e) {
			LogEx.e(TAG, "createUploadData", "批量插入 entityList 出现未知异常", e);
		}
	}

	/**
	 * 创建上传图片同步的任务并异步执行
	 * @param requestID 请求ID
	 * @param modeCode 功能的编码
	 * @param processListener 进度回调接口
	 * @param uploadImageChannel 图片上传的通道
	 */
	public static void startUploadImageProcessThread(String requestID, String modeCode, final IProgressListener processListener, String uploadImageChannel){
		LogEx.i(TAG, String.format("创建任务ID为%1$s的上传照片[%2$s]的数据同步任务.", requestID + IMAGE_EXTEND, modeCode));
		try {
			BaseApplication application = BaseApplication.getInstance();
			SyncState state = new SyncState(application);
			SyncRequest request = state.getSyncRequest();
			if(request == null || state.getDataSyncConfigInfo() == null){
				ToastEx.makeTextAndShowLong(ERROR_MESSAGE_OF_NONE_REQUEST);
				LogEx.e(TAG, ERROR_MESSAGE_OF_NONE_REQUEST);
				return;
			}
			request = SyncRequest.copyNewRequest(request);
			
			// Sync type "3" marks an image task, and its task ID is suffixed, e.g. requestID "abc"
			// becomes "abc_IMAGE", the same ID that createUploadImage("abc", ...) wrote.
			SyncTaskInfo info = createNewTaskEntityInfo(requestID + IMAGE_EXTEND, modeCode, "3", request);
			if(info == null){
				LogEx.e(TAG, "createNewTaskEntityInfo == null 创建图片上传任务失败");
				return;
			}
			
			info.setUploadImageChannel(uploadImageChannel);
			// The image list is attached before the task is saved and started, so the thread gets
			// every path queued so far under that ID.
			info.setUploadImageList(new UploadImageInfoDAO(application).getByTaskID(requestID + IMAGE_EXTEND));
			
			SyncTaskInfoDAO infoDAO = new SyncTaskInfoDAO();
			infoDAO.saveOrUpdate(info);
			
			SyncTaskProcessThread processThread = new SyncTaskProcessThread(application, _handler, state.getDataSyncConfigInfo(), info, processListener);
			processThread.start();
		} catch (Exception e) {
			LogEx.e(TAG, e);
		}
		
	}
	
	/***
	 * 从指定ModuleCode下载数据
	 * @param moduleCode job_code
	 * @param onSuccessRunnable 执行成功的回调方法
	 */
	public static void startDownloadModuleData(Context context, final String moduleCode, final Runnable onSuccessRunnable){
		startDownloadModuleData(context, moduleCode, onSuccessRunnable, null);
	}
	
	/***
	 * 从指定ModuleCode下载数据
	 * @param moduleCode job_code
	 * @param onSuccessRunnable 执行成功的回调方法
	 * @param onFailedRunnable 执行失败的回调方法
	 */
	public static void startDownloadModuleData(Context context, final String moduleCode, final Runnable onSuccessRunnable, final Runnable onFailedRunnable){
		// The dialog is built and shown on the calling thread, so call this from the UI thread
		// with a context able to host a dialog.
		final ProgressDialog mProgressDialog = new ProgressDialog(context);
        try {
            mProgressDialog.setTitle(null);
            mProgressDialog.setMessage("数据同步中...");
            // Cancelling only closes the dialog; nothing here stops the running task.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(null);
            mProgressDialog.show();
            
			// A new random UUID per call makes every download a new task; in ASync mode the call
			// returns null at once and results arrive through the listener.
			SyncTaskManager.createDownloadDataTask(context, RandomUtils.getRrandomUUID(), moduleCode, SyncTaskProcessModes.ASync, new IProgressListener(){
	            	@Override
	            	public void notifyProcess(String message, int state, int total){
	            		// Calls without task info pass null, which the next method ignores, so
	            		// only calls that carry a SyncTaskInfo drive the dialog.
	            		notifyProcess(message, state, total, null);
	            	}
	            	@Override
	            	public void notifyProcess(String message, int state, int total,
	            			SyncTaskInfo taskInfo){
	            		
	            		if(taskInfo == null)
	            			return;
	            		// Status "2" is handled as success and "3" as failure; any other status
	            		// does nothing, and the dialog stays open.
	            		switch (TextUtils.valueOfNoNull(taskInfo.getStatus())) {
						case "2":{
							// The listener may be called from the worker thread, so dismissing the
							// dialog, the toast and the callback are posted to the main looper.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									try{
										mProgressDialog.dismiss();
									} catch (Throwable e){
										e.printStackTrace();
									}
									
									ToastEx.makeTextAndShowLong("数据同步完毕");
									
									try {
										// A throwing callback is caught and shown as a toast so it
										// cannot escape the posted runnable on the main thread.
										if(onSuccessRunnable != null)
											onSuccessRunnable.run();
									} catch (Throwable e) {
										LogEx.e(TAG, "startDownloadModule", "On TASK_STATUS_OF_DONESUCCESSFUL", "onSuccessRunnable.run()出现未知异常", e);
										ToastEx.makeTextAndShowLong("数据同步成功回调出现了未知问题" + e.getMessage());
									}
									
								}
							});
							
																		
							}break;
						case "3":{
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										try{
											mProgressDialog.dismiss();
										} catch (Throwable e){
											e.printStackTrace();
										}
										
										ToastEx.makeTextAndShowLong("数据同步失败，可稍后重试");
										
										try {
											if(onFailedRunnable != null)
												onFailedRunnable.run();
										} catch (Throwable e) {
											LogEx.e(TAG, "startDownloadModule", "On TASK_STATUS_OF_DONEFAIL", "onFailedRunnable.run()出现未知异常", e);
											ToastEx.makeTextAndShowLong("数据同步失败回调出现了未知问题" + e.getMessage());
										}
									}
								});
								
																			
							}break;
						}
	            	}
	        });
			
		} catch (Exception e) {
			// Reached when showing the dialog fails or createDownloadDataTask throws, e.g. before
			// init; here the failure callback runs on the calling thread, not posted.
			try{
				mProgressDialog.dismiss();
			} catch (Throwable ex){
				ex.printStackTrace();
			}
			ToastEx.makeTextAndShowLong("调用数据同步去更新数据时出现了未知问题" + e.getMessage());
			
			if(onFailedRunnable != null){
				try {
					onFailedRunnable.run();
				} catch (Throwable ex) {
					LogEx.e(TAG, "startDownloadModule", "onFailedRunnable.run()出现未知异常", ex);
					ToastEx.makeTextAndShowLong("数据同步失败回调出现了未知问题" + ex.getMessage());
				}
			}
			
		}
		
	}
	
	
	/**
	 * 创建下载数据同步的任务
	 * @param context 创建任务的应用上下文
	 * @param requestID 请求ID
	 * @param modeCode 功能的编码
	 * @param processMode 处理任务的方式
	 * @param processListener 进度回调接口（异步需要）
	 * @return {@link SyncTaskProcessModes#None}时返回创建的任务，否则返回null
	 * @throws Exception 创建任务失败时异常!
	 */
	public static SyncTaskInfo createDownloadDataTask(Context context, String requestID, String modeCode, SyncTaskProcessModes processMode, 
			final IProgressListener processListener)throws Exception{
		LogEx.i(TAG, String.format("创建任务ID为%1$s的下载数据[%2$s]的数据同步任务.", requestID, modeCode));
		try {
			SyncState state = new SyncState(context);
			SyncRequest request = state.getSyncRequest();
			// A missing request or config throws here; the catch below logs again and throws a new
			// message-less Exception, so callers only learn that creation failed.
			if(request == null || state.getDataSyncConfigInfo() == null){
				ToastEx.makeTextAndShowLong(ERROR_MESSAGE_OF_NONE_REQUEST);
				LogEx.e(TAG, ERROR_MESSAGE_OF_NONE_REQUEST);
				throw new Exception();
			}
			request = SyncRequest.copyNewRequest(request);
			// Sync type "2" marks a download task.
			SyncTaskInfo info = createNewTaskEntityInfo(requestID, modeCode, "2", request);
			if(info == null)
				throw new Exception();
			
			SyncTaskInfoDAO infoDAO = new SyncTaskInfoDAO();
			infoDAO.saveOrUpdate(info);
			
			// ASync starts the thread and falls through to return null; None only returns the
			// saved task without running it.
			switch (processMode) {
			case ASync:
				//异步
				SyncTaskProcessThread processThread = new SyncTaskProcessThread(context, _handler, state.getDataSyncConfigInfo(), info, processListener);
				processThread.start();
				break;
			case None:
				//无同步处理，仅创建数据
				return info;
			}
			
		} catch (Exception e) {
			LogEx.e(TAG, e);
			throw new Exception();
		}
		return null;
	}
	
	/**
	 * 创建新的任务
	 * @param requestID 请求ID
	 * @param moduleCode 功能的编码
	 * @param operationCode 操作的类型
	 * @param request 请求的配置内容
	 * @return 待提交的任务
	 */
	public static SyncTaskInfo createNewTaskEntityInfo(String requestID, String moduleCode, String operationCode, SyncRequest request){
		try {
			SyncTaskInfo info = new SyncTaskInfo();
			
			info.setModeCoe(moduleCode);
			info.setTaskId(requestID);
			// New tasks start at status "0", with create and update times in the "yyyy-MM-dd
			// HH:mm:ss" format.
			info.setStatus("0");
			info.setCreateTime(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
			info.setf_last_update_time(InnerClock.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"));
			info.setSyncType(operationCode);
			info.setf_is_delete("0"); //0表示为未删除
			
			// Image tasks ("3") leave the request untouched and store no request content; their
			// work comes from the attached image list.
			if(!"3".equals(operationCode)){ //均与图片无关
			
				request.setRequestID(requestID);
				// Operation "4" is sent with transform and operation type "2"; every other code is
				// used as both, e.g. "1" gives "1" and "1".
				if("4".equals(operationCode)){
					request.setTransformType("2");
					request.setOperationCode("2");
				}else {
					request.setTransformType(operationCode);
					request.setOperationCode(operationCode);
				}
				request.setModuleCode(moduleCode);
				// The stamped request is serialized and stored on the task as its request content.
				String requestString = request.objectToString();
				info.setRequestContent(requestString);
			}
			return info;
		} catch (Exception e) {
			// Any failure returns null, which every caller checks.
			LogEx.e(TAG, e);
			return null;
		}
	}
	
	/**
	 * 处理所有待处理或失败重试的任务(数据同步)
	 * @param context 执行的应用上下文
	 * @param processListener 进度回调接口（异步需要）
	 * @param isIncludeDownload 是否包含下载
	 * @throws Exception 执行失败异常
	 */
	public static void processALL(Context context, final IProgressListener processListener, boolean isIncludeDownload)throws Exception{
		LogEx.i(TAG, String.format("执行所有的同步任务(先上传后下载).是否包含下载：%1$s", isIncludeDownload));
		
		SyncState state = new SyncState(context);
		// Only the config is checked here, not the request, and failure throws with the message
		// instead of returning.
		if(state.getDataSyncConfigInfo() == null){
			ToastEx.makeTextAndShowLong(ERROR_MESSAGE_OF_NONE_REQUEST);
			throw new Exception(ERROR_MESSAGE_OF_NONE_REQUEST);
		}
		
		//异步
		SyncFullWorkThread processThread = new SyncFullWorkThread(context, _handler, processListener, isIncludeDownload);
		processThread.start();
			
	}
	
	/**
	 * Reruns a stored task: downloads may be replaced by a new task, uploads are refused once they
	 * have succeeded; only ASync mode starts anything.
	 */
	public static void processTask(Context context, SyncTaskInfo taskInfo, SyncTaskProcessModes mode, final IProgressListener processListener){
		
		try {
			SyncState state = new SyncState(context);
			SyncRequest request = state.getSyncRequest();
			if(request == null || state.getDataSyncConfigInfo() == null){
				ToastEx.makeTextAndShowLong(ERROR_MESSAGE_OF_NONE_REQUEST);
				LogEx.e(TAG, ERROR_MESSAGE_OF_NONE_REQUEST);
				return;
			}
			SyncTaskInfo newTaskInfo =  null;
			if("2".equals(taskInfo.getSyncType())){
				// A download that already succeeded (status "2") or has no request content is not
				// rerun; a new task with a random ID, the same module and a fresh request is
				// saved, and the old row is flagged deleted with "1".
				if("2".equals(taskInfo.getStatus()) || TextUtils.isEmpty(taskInfo.getRequestContent())){
					request = SyncRequest.copyNewRequest(request);
					newTaskInfo = SyncTaskManager.createNewTaskEntityInfo(RandomUtils.getRrandomUUID(), taskInfo.getModeCoe(), "2", request);
					if(newTaskInfo == null){
						LogEx.e(TAG, "重新执行成功下载任务时创建下载任务失败", taskInfo.getModeCoe());
						ToastEx.makeTextAndShowLong("创建下载任务时失败，无法执行!");
						return;
					}
				
					SyncTaskInfoDAO infoDAO = new SyncTaskInfoDAO();
					infoDAO.saveOrUpdate(newTaskInfo);
				
					taskInfo.setf_is_delete("1");//删除上一次的下载任务
					infoDAO.saveOrUpdate(taskInfo);
				}else {
					// Otherwise, e.g. status "3" with request content present, the same download
					// task runs again.
					newTaskInfo = taskInfo;
				}
			} else{
				if("2".equals(taskInfo.getStatus())){
					ToastEx.makeTextAndShowLong("任务已经处理成功，无需再执行");
					return;
				}
				UploadImageInfoDAO uploadImageInfoDAO = new UploadImageInfoDAO(context);
				// The image list is reloaded by the task's own ID, which for image tasks already
				// carries the suffix.
				taskInfo.setUploadImageList(uploadImageInfoDAO.getByTaskID(taskInfo.getTaskId()));
			}
			// Modes other than ASync do nothing, even when a replacement download task was just
			// saved.
			switch (mode) {
			case ASync:
				SyncTaskProcessThread processThread;
				if("2".equals(taskInfo.getSyncType())){
					// For downloads the thread gets newTaskInfo, which may be the replacement
					// rather than the task passed in.
					processThread = new SyncTaskProcessThread(context, _handler, state.getDataSyncConfigInfo(), newTaskInfo, processListener);
				}else{
					processThread = new SyncTaskProcessThread(context, _handler, state.getDataSyncConfigInfo(), taskInfo, processListener);
				}
				 
				processThread.start();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Any error, including a null taskInfo, is only logged.
			LogEx.e(TAG, e);
		}
	
	}
	
	public static void createUploadImage(String requestId, List<String> imgUrlList) {
		// A null or empty list writes nothing; all paths are stored in one transaction, blank
		// paths are skipped one by one, and exceptions are logged and swallowed.
		if(imgUrlList == null || imgUrlList.isEmpty())
			return;
		
		try {
			DBHelper.runInTransaction(new DBHelper.TransactionRunnable<Void, Void>() {

				@Override
				public Void runInTransaction(Void... params) {
					for (String imgUrl : imgUrlList) {
						createUploadImage(requestId, imgUrl);
					}
					
					return null;
				}
			});
		} catch (Exception e) {
			LogEx.e(TAG, "createUploadImage", "批量插入 imgUrlList 的图片URL出现未知异常", e);
		}
		
	}
	
	
	public static void createUploadImage(String requestId, String imgPath) {
		// A null, empty or whitespace-only path is skipped without any message.
		if(TextUtils.isEmptyOrOnlyWhiteSpace(imgPath))
			return;
		
    	UploadImageInfo uploadImageInfo = new UploadImageInfo();
		uploadImageInfo.setId(RandomUtils.getRrandomUUID());
		uploadImageInfo.setIsDelete("0");
		// The suffix is added here, so requestId must be the plain ID that is later passed to
		// startUploadImageProcessThread.
		uploadImageInfo.setTaskID(requestId + SyncTaskManager.IMAGE_EXTEND);
		uploadImageInfo.setPhotoUrl(imgPath);
		
		// Saved through the DAO singleton, while the task methods build their own
		// UploadImageInfoDAO for reading.
		UploadImageInfoDAO.getInstance().saveOrUpdate(uploadImageInfo);
		
	}
	
	public static <T extends BaseEntity> void createUploadImage(String requestId, final String imgUrlKey, final T entity) {
		if(entity == null)
			return;
		
		// The path is the entity's value for the column imgUrlKey; a null entity or blank value
		// writes nothing.
		createUploadImage(requestId, entity.getValue(imgUrlKey));
	}
	
	public static <T extends BaseEntity> void createUploadImage(String requestId, final String imgUrlKey, final List<T> entityList){
		// Same single-transaction batch as the path-list version, with each path taken from an
		// entity.
		if(entityList == null || entityList.size() == 0)
			return;
		
		try {
			DBHelper.runInTransaction(new DBHelper.TransactionRunnable<Void, Void>() {

				@Override
				public Void runInTransaction(Void... params) {
					for (T entity : entityList) {
						createUploadImage(requestId, imgUrlKey, entity);
					}
					
					return null;
				}
			});
		} catch (Exception e) {
			LogEx.e(TAG, "createUploadImage", "批量插入entityList的图片URL出现未知异常", e);
		}
	}
}
