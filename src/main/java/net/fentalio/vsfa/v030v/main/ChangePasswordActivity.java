/*
 * Lets a user change their password. Three fields are validated locally, then the old and new
 * passwords are MD5-hashed and posted with the account name and company code to the configured
 * change-password URL. InnerAsyncTask shows a blocking progress dialog and posts in the
 * background, collecting any network error text through the known-exception callback. Back on the
 * UI thread, it either finishes the screen on success or reports the error. The account name comes
 * from the extra that start() puts in the launching intent.
 */
package net.fentalio.vsfa.v030v.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.fentalio.framework.ParallelAsyncTask;
import net.fentalio.framework.exception.LogEx;
import net.fentalio.framework.utils.BundleHelper;
import net.fentalio.framework.utils.MessageUtils;
import net.fentalio.framework.utils.NetUtils;
import net.fentalio.framework.utils.TextUtils;
import net.fentalio.framework.utils.ToastEx;
import net.fentalio.framework.utils.Utils;
import net.fentalio.vsfa.R;
import net.fentalio.vsfa.VSfaApplication;
import net.fentalio.vsfa.VSfaBaseActivity;
import net.fentalio.vsfa.v001v.common.VSfaConfig;

public class ChangePasswordActivity extends VSfaBaseActivity implements
		View.OnClickListener {

	TextView tv_submitPw;
	EditText ed_oldpw,ed_newpw,ed_newpwagain;
	private static final String EXTRA_KEY_STR_USER_NAME = "userName";
	/**
	 * Launches from the application context, which is why FLAG_ACTIVITY_NEW_TASK is set; starting
	 * an activity from a non-activity context requires it.
	 */
	public static void start(String userName){
		Intent intent = new Intent(VSfaApplication.getInstance(), ChangePasswordActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_KEY_STR_USER_NAME, userName);
		VSfaApplication.getInstance().startActivity(intent);
	}

	/**
	 * Overridden with an empty body, so this screen does not run the base class's session timeout
	 * check.
	 */
	@Override
	protected void checkLoginSessionIsTimeOut() {
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if (id == R.id.tv_submitpw) {
			updatePW();

		} else if (id == R.id.btnLeft) {
			onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		findViewById(R.id.btnLeft).setOnClickListener(this);
		((TextView)findViewById(R.id.txvTitle)).setText(R.string.title_change_psw);

		ed_oldpw = (EditText) this.findViewById(R.id.ed_old);
		ed_newpw = (EditText) this.findViewById(R.id.ed_newpw);
		ed_newpwagain = (EditText) this.findViewById(R.id.ed_newpwagin);

		tv_submitPw = (TextView) this.findViewById(R.id.tv_submitpw);
		tv_submitPw.setOnClickListener(this);
	}

	private void updatePW() {
		// 提交修改密码
		final String oldPw= ed_oldpw.getText().toString().trim();
		final String newPw= ed_newpw.getText().toString().trim();
		String newPwAgain= ed_newpwagain.getText().toString().trim();

		// Checks run in this order and stop at the first failure: blank old password, blank new
		// password, blank confirmation, mismatch, new equals old, then length. Inputs are trimmed
		// first, so " abcd " becomes "abcd" and fails the five-character minimum.
		if (TextUtils.isEmptyOrOnlyWhiteSpace(oldPw)) {
			ToastEx.show(R.string.info_oldPwcannotnull);
			return;
		}
		if (TextUtils.isEmptyOrOnlyWhiteSpace(newPw)) {
			ToastEx.show(R.string.info_newpasswordcanotnull);
			return;
		}
		if (TextUtils.isEmptyOrOnlyWhiteSpace(newPwAgain)) {
			ToastEx.show(R.string.info_newpwagaincanotnull);
			return;
		}
		if (!newPw.equals(newPwAgain)) {
			ToastEx.show(R.string.info_twonewpwnotsame);
			return;
		}
		if(newPw.equals(oldPw))
		{
			ToastEx.show(R.string.label_newandoldsame);
			return;
		}
		if(newPw.length()<5||newPwAgain.length()<5)
		{
			ToastEx.show(R.string.label_newminlength);
			return;
		}

		// Network availability is checked only after input validation, so input errors are
		// reported even when offline.
		if(!NetUtils.checkNetworkIsAvailable(mContext))
		{
			MessageUtils.showOkMessageBox(mContext, R.string.title_Warming, R.string.info_NoNetAvailable);
			return ;
		}
		// Exceptions while building or launching the request are logged, and their message is
		// shown as a long toast.
		try {
			RequestObj requestObj = new RequestObj();
			requestObj.AccountName=BundleHelper.getArgs(this).getString(EXTRA_KEY_STR_USER_NAME);
			requestObj.DomainCode=VSfaConfig.getServerConfig().getCompanyCode();
			// Only MD5 digests of the trimmed passwords are sent, never the plain text.
			requestObj.NewPassword=Utils.computeMd5(newPw);
			requestObj.OldPassword=Utils.computeMd5(oldPw);
			new InnerAsyncTask(VSfaConfig.getServerConfig().getChangePasswordURL().toString()).execute(requestObj);
		}
		catch (Exception ex)
		{
			LogEx.e("testConnect",ex);
			ToastEx.showLong(ex.getMessage());
		}
	}

	class RequestObj
	{
		public CharSequence AccountName;
		public CharSequence OldPassword;
		public CharSequence NewPassword;
		public CharSequence DomainCode;
	}

	class ResponseObj
	{
		/**
		 * onPostExecute treats an ErrorCode of 0 as success; other values are mapped to messages
		 * in showChangePwdResultToast.
		 */
		public int ErrorCode;
		public String ErrorInfo;
	}

	class InnerAsyncTask extends  ParallelAsyncTask<RequestObj, Void, ResponseObj> implements NetUtils.OnHandledKnownNetworkExceptionHanlder
	{
		private ProgressDialog waitingProgress;
		/**
		 * Set through onHandledKnownNetworkException during doInBackground, then read in
		 * onPostExecute to choose how an error is shown.
		 */
		CharSequence title=null;
		CharSequence msg=null;

		private final String murl;
		public InnerAsyncTask(String url){
			murl=url;
		}
		@Override
		protected ResponseObj doInBackground(RequestObj... params) {
			try {
				RequestObj requestObj=params[0];
				return NetUtils.postWithObjByJson(murl, requestObj,ResponseObj.class,false);
		} catch (Exception ex) {
			// If handleAllKnownException returns false, the generic unknown-exception title is
			// recorded with no message, so onPostExecute shows it as a long toast.
			if (!NetUtils.handleAllKnownException(this, ex)) {
				onHandledKnownNetworkException(ex, TextUtils.getString(R.string.info_TestUnkonwExeption), null);
			}
		}
			return null;
		}

		@Override
		public void onHandledKnownNetworkException(Exception ex,
												   CharSequence title, CharSequence msg) {
			this.title = title;
			this.msg = msg;
		}
		@Override
		protected void onPostExecute(ResponseObj result) {
			waitingProgress.dismiss();
			// 成功则提示并关闭界面，失败就给出提示
			if (result!=null&&result.ErrorCode==0) {
				ToastEx.show(R.string.info_updatepw_success);
				ChangePasswordActivity.this.finish();
			} else {
				if (msg != null) {
					MessageUtils.showOkMessageBox(ChangePasswordActivity.this.mContext, title, msg);
				} else if(title != null){
					ToastEx.showLong(title);
				} else if(result==null){
					ToastEx.show(R.string.label_updatepw_error);
				}
				else
					showChangePwdResultToast(result.ErrorCode);
				}
			}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate dialog that cannot be cancelled, so the user waits until onPostExecute
			// dismisses it.
			waitingProgress = ProgressDialog.show(
					ChangePasswordActivity.this.mContext, "",
					ChangePasswordActivity.this.getString(R.string.info_TestConnectService), true, false);
		}

		public void showChangePwdResultToast(int errorCode){
			String strMessage="";
			// Codes 1 to 9 and 500 have their own strings; any other code, such as 42, falls to
			// the default info_Situation string.
			switch (errorCode){
				case 1:
					strMessage= ChangePasswordActivity.this.getString(R.string.info_PleaseEnterTheOldPassword);
					break;
				case 2:
					strMessage= ChangePasswordActivity.this.getString(R.string.info_PleaseEnterTheNewPassword);
					break;
				case 3:
					strMessage= ChangePasswordActivity.this.getString(R.string.info_InvalidCompanyCode);
					break;
				case 4:
					strMessage= ChangePasswordActivity.this.getString(R.string.info_CompanyCodeDoesNotExist);
					break;
				case 5:
					strMessage= ChangePasswordActivity.this.getString(R.string.info_InvalidAccountValue);
					break;
				case 6:
					strMessage= ChangePasswordActivity.this.getString(R.string.info_InvalidAccount);
					break;
				case 7:
					strMessage= ChangePasswordActivity.this.getString(R.string.info_AccountIsNotAvailable);
					break;
				case 8:
					strMessage= ChangePasswordActivity.this.getString(R.string.info_AccountIslocked);
					break;
				case 9:
					strMessage= ChangePasswordActivity.this.getString(R.string.info_PasswordMistake);
					break;
				case 500:
					strMessage= ChangePasswordActivity.this.getString(R.string.info_ServerError);
					break;
				default:
					strMessage= ChangePasswordActivity.this.getString(R.string.info_Situation);
					break;
			}
			ToastEx.show(strMessage);
		}
	}
}
