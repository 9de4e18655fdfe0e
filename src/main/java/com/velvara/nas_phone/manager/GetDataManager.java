/*
 * Wraps the device's JSON remote calls in a lazily created singleton. Each public method builds a
 * request bean holding a method name string and its parameters, and turns it into JSON with one
 * shared Gson instance. It sends the UTF-8 bytes through INetSDK.TransmitInfoForWeb on the login
 * handle held by LoginManager, then parses the bytes written back into a response bean. Every call
 * blocks the calling thread until the SDK returns. Blocking variants mostly report failure as
 * null, false, 0 or an empty list, while callback variants report through GetDataResultInterface,
 * most of them by way of fileOperationCommon. Calls to the FileManager service first fetch an
 * object id with getFileInstance and then send their own request on it, so each costs two round
 * trips.
 */
package com.velvara.nas_phone.manager;

import android.text.TextUtils;

import com.company.NetSDK.INetSDK;
import com.velvara.nas_phone.bean.AddDirSpaceInfo;
import com.velvara.nas_phone.bean.AddDirSpaceInfoBasic;
import com.velvara.nas_phone.bean.AddDirSpaceInfoProtocol;
import com.velvara.nas_phone.bean.AddDirSpaceInfoUsers;
import com.velvara.nas_phone.bean.AddDirSpaceRequest;
import com.velvara.nas_phone.bean.AddDirSpaceRequestParams;
import com.velvara.nas_phone.bean.AlbumRenameRequest;
import com.velvara.nas_phone.bean.AlbumRenameRequestParams;
import com.velvara.nas_phone.bean.AlbumRequest;
import com.velvara.nas_phone.bean.AlbumRequestParams;
import com.velvara.nas_phone.bean.CommonDiskParams;
import com.velvara.nas_phone.bean.CommonDiskRequest;
import com.velvara.nas_phone.bean.CommonFileResponse;
import com.velvara.nas_phone.bean.CommonMultRequest;
import com.velvara.nas_phone.bean.CommonRequest;
import com.velvara.nas_phone.bean.CommonRequestParams;
import com.velvara.nas_phone.bean.CommonResponse;
import com.velvara.nas_phone.bean.CommonResponseParams;
import com.velvara.nas_phone.bean.CommonSoftwareResponse;
import com.velvara.nas_phone.bean.ConfigRequest;
import com.velvara.nas_phone.bean.ConfigRequestParams;
import com.velvara.nas_phone.bean.CopyFileRequest;
import com.velvara.nas_phone.bean.CopyFileRequestParams;
import com.velvara.nas_phone.bean.CreateDirectoryRequest;
import com.velvara.nas_phone.bean.CreateDirectoryRequestParams;
import com.velvara.nas_phone.bean.DecompressFileRequest;
import com.velvara.nas_phone.bean.DecompressFileRequestParams;
import com.velvara.nas_phone.bean.DeletePhotoParams;
import com.velvara.nas_phone.bean.DeletePhotoRequest;
import com.velvara.nas_phone.bean.DeletePhotoResponse;
import com.velvara.nas_phone.bean.DeletePhotos;
import com.velvara.nas_phone.bean.DeviceInfosResponse;
import com.velvara.nas_phone.bean.FileInstanceResponse;
import com.velvara.nas_phone.bean.FreeSpaceRequest;
import com.velvara.nas_phone.bean.FreeSpaceRequestResponse;
import com.velvara.nas_phone.bean.GetAlbumListParams;
import com.velvara.nas_phone.bean.GetAlbumListRequest;
import com.velvara.nas_phone.bean.GetAlbumListResponse;
import com.velvara.nas_phone.bean.GetContentByAlbumResponse;
import com.velvara.nas_phone.bean.LVFreeSpaceResponse;
import com.velvara.nas_phone.bean.LVInfo;
import com.velvara.nas_phone.bean.MagicBoxInstanceResponse;
import com.velvara.nas_phone.bean.MulticallRequest;
import com.velvara.nas_phone.bean.MulticallResponse;
import com.velvara.nas_phone.bean.MulticallResponseParam;
import com.velvara.nas_phone.bean.NewConfigResponse;
import com.velvara.nas_phone.bean.NewConfigTable;
import com.velvara.nas_phone.bean.PhotoBean;
import com.velvara.nas_phone.bean.RemoveFilesRequest;
import com.velvara.nas_phone.bean.RemoveFilesRequestParams;
import com.velvara.nas_phone.bean.RenameRequest;
import com.velvara.nas_phone.bean.RenameRequestParams;
import com.velvara.nas_phone.bean.SetUserAuthInfoRequest;
import com.velvara.nas_phone.bean.SetUserAuthInfoRequestParams;
import com.velvara.nas_phone.bean.SmartValue;
import com.velvara.nas_phone.bean.SmartValueResponse;
import com.velvara.nas_phone.bean.SoftwareVersionRequest;
import com.velvara.nas_phone.bean.SoftwareVersionResponse;
import com.velvara.nas_phone.bean.TokenRequest;
import com.velvara.nas_phone.bean.TokenRequestParams;
import com.velvara.nas_phone.bean.TokenResponse;
import com.velvara.nas_phone.bean.UserInfoRequest;
import com.velvara.nas_phone.bean.UserInfoRequestParams;
import com.velvara.nas_phone.bean.UserInfoResponse;
import com.velvara.nas_phone.bean.Version;
import com.velvara.nas_phone.bean.cloud.CloudUpgraderCommonInfo;
import com.velvara.nas_phone.bean.cloud.CloudUpgraderCommonProxy;
import com.velvara.nas_phone.bean.cloud.CloudUpgraderExecuteRequest;
import com.velvara.nas_phone.bean.cloud.CloudUpgraderExecuteRequestParams;
import com.velvara.nas_phone.bean.cloud.CloudUpgraderRequest;
import com.velvara.nas_phone.bean.cloud.CloudUpgraderRequestParams;
import com.velvara.nas_phone.bean.cloud.CloudUpgraderResponse;
import com.velvara.nas_phone.bean.cloud.UpgraderStateResponse;
import com.velvara.nas_phone.bean.cloud.UpgraderStateResponseParams;
import com.velvara.nas_phone.bean.event.EventManagerData;
import com.velvara.nas_phone.bean.event.EventManagerRequest;
import com.velvara.nas_phone.bean.event.EventManagerRequestParams;
import com.velvara.nas_phone.bean.formatPatition.AddWorkGroupInfo;
import com.velvara.nas_phone.bean.formatPatition.AddWorkGroupRequest;
import com.velvara.nas_phone.bean.formatPatition.AddWorkGroupRequestParams;
import com.velvara.nas_phone.bean.formatPatition.AvailMonitorLVInfoResponse;
import com.velvara.nas_phone.bean.formatPatition.DeleteWorkGroupRequest;
import com.velvara.nas_phone.bean.formatPatition.DeleteWorkGroupRequestParms;
import com.velvara.nas_phone.bean.formatPatition.DevStorageFactoryInstanceParams;
import com.velvara.nas_phone.bean.formatPatition.DevStorageFactoryInstanceRequest;
import com.velvara.nas_phone.bean.formatPatition.FormatPatitionRequest;
import com.velvara.nas_phone.bean.formatPatition.FormatPatitionRequestParams;
import com.velvara.nas_phone.bean.formatPatition.FormatPatitionResponse;
import com.velvara.nas_phone.bean.storage.LvInfo;
import com.velvara.nas_phone.bean.storage.ModifyLVRequest;
import com.velvara.nas_phone.bean.storage.ModifyLVRequestParams;
import com.velvara.nas_phone.bean.storage.NASStorageRequest;
import com.velvara.nas_phone.bean.storage.NASStorageRequestParams;
import com.velvara.nas_phone.download.bean.ConfigResponse;
import com.velvara.nas_phone.download.bean.DownloadCommonParams;
import com.velvara.nas_phone.download.bean.DownloadCommonRequest;
import com.velvara.nas_phone.download.bean.DownloadCommonResponse;
import com.velvara.nas_phone.download.bean.MsgInfo;
import com.velvara.nas_phone.download.bean.MsgListRequest;
import com.velvara.nas_phone.download.bean.MsgListRequestParams;
import com.velvara.nas_phone.download.bean.MsgListResponse;
import com.velvara.nas_phone.download.bean.StartDownloadRequest;
import com.velvara.nas_phone.download.bean.StartDownloadRequestParams;
import com.velvara.nas_phone.manager.login.LoginManager;
import com.velvara.nas_phone.music.bean.GetContentByListParams;
import com.velvara.nas_phone.music.bean.GetContentByListRequest;
import com.velvara.nas_phone.music.bean.GetContentByListResponse;
import com.velvara.nas_phone.util.LogUtil;
import com.velvara.nas_phone.util.Utils;
import com.velvara.nas_phone.video.beans.GetContentByListRequestParams;
import com.velvara.nas_phone.video.beans.VideoBean;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class GetDataManager {
	/**
	 * Base wait value passed to every TransmitInfoForWeb call in this class. addWorkGroup passes
	 * three times it (30000) and formatPatition thirty times it (300000).
	 */
	private static final int TIME_DELAY = 10000;
	/**
	 * The single instance, created lazily and assigned once inside the lock in getInstance.
	 */
	private static GetDataManager getDataManager = null;
	/**
	 * Shared 2,097,152-byte reply buffer (2 * 1024 * 1024). Only the music getContentByList writes
	 * into it, and it clears the buffer first. Every other method declares a local buffer of the
	 * same name, or takes one as a parameter, which hides this field.
	 */
	byte[] returnData = new byte[2 * 1024 * 1024];
	private Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	/**
	 * Callback contract for the callback-style methods. Both callbacks are invoked on the calling
	 * thread before the method returns. onFailure receives -1 for local failures, or, where
	 * fileOperationCommon can find one, a code from the reply's error object or from
	 * INetSDK.GetLastError().
	 */
	public interface GetDataResultInterface{
		void onSucess(Object result);
		void onFailure(int code);
	}
	/**
	 * Private, so getInstance is the only way to obtain an object.
	 */
	private GetDataManager(){}
	
	/**
	 * Double-checked creation: the outer test skips the lock once the instance exists. The inner
	 * test stops a thread that waited on the lock from building a second instance.
	 */
	public static GetDataManager getInstance(){
		if(getDataManager == null){
			synchronized (GetDataManager.class) {
				if(getDataManager == null){
					getDataManager = new GetDataManager();
				}
			}
		}
		return getDataManager;
	}
/**
 * @description:批量调用
 */
	public ArrayList<MulticallResponseParam> multiCall(ArrayList<CommonMultRequest> calls){
		// Bundles several calls into one system.multicall request. The reply's params list is
		// returned only when its top-level result is true. In every other case the method returns
		// null, including when there is no login handle, because the parse then never runs.
		MulticallRequest params = new MulticallRequest("system.multicall", calls);
		String requestStr = gson.toJson(params);
		LogUtil.d(GetDataManager.class, "multiCall requestStr:" + requestStr);
		// 2,097,152 bytes (2048 * 1024), the same size as the field it hides.
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				// The SDK's boolean return is ignored here, so success is judged only by what the
				// reply JSON says.
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
				LogUtil.d(GetDataManager.class, "multiCall return:" + Utils.byteArray2String(returnData));
				MulticallResponse response = gson.fromJson(Utils.byteArray2String(returnData),MulticallResponse.class);
				// Both tests are needed: a reply that does not parse gives no object, and a parsed
				// reply with result false must not hand out its params.
				if ((response != null) && (response.result)) {
					return response.params;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks TokenManager.makeToken for a token, sending uuid and keepLiveTime as given. Returns the
	 * token string only when the reply's result is true, otherwise null.
	 */
	public String makeToken(String uuid,int keepLiveTime){
		TokenRequest params = new TokenRequest("TokenManager.makeToken"
				, new TokenRequestParams(uuid, keepLiveTime));
		String requestStr = gson.toJson(params);
		LogUtil.d(GetDataManager.class, "makeToken requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "makeToken returned");
			// Unlike multiCall, the buffer is parsed even when there is no login handle; it then
			// holds only the zero bytes it was allocated with.
			TokenResponse response = gson.fromJson(Utils.byteArray2String(returnData),TokenResponse.class);
			// If result is true but params is absent, reading params.token throws inside the try,
			// and the catch below turns that into a null return.
			if ((response != null) && (response.result == true)) {
				return response.params.token;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Creates a work group from a name, a display name and a list of member devices in one
	 * NASStorage.addWorkGroup call. Returns true only when the reply parses and its result flag is
	 * true, and false on any failure.
	 */
	public boolean addWorkGroup(String groupName,String displayName,ArrayList<String> subDevices) {
		AddWorkGroupRequest params = new AddWorkGroupRequest("NASStorage.addWorkGroup"
				, new AddWorkGroupRequestParams(new AddWorkGroupInfo(groupName, displayName
					, subDevices)));
		String requestStr = gson.toJson(params);
		LogUtil.d(GetDataManager.class, "addWorkGroup requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				// Waits three times the base value (30000). Apart from formatPatition, this is the
				// only call that waits longer than TIME_DELAY.
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY * 3);
			}
			// Only the result flag is read; any error details in the reply are dropped.
			CommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonResponse.class);
			if(response != null){
				return response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Sends an LV's settings keyed by its Name. A null argument skips the request entirely and
	 * returns false.
	 */
	public boolean modifyLV(LvInfo lvInfo){
		boolean result = false;
		if(lvInfo != null){
			ModifyLVRequest params = new ModifyLVRequest("NASStorage.modifyLV", new ModifyLVRequestParams(lvInfo.Name, lvInfo));
			String requestStr = gson.toJson(params);
			LogUtil.d(GetDataManager.class, "modifyLV requestStr:" + requestStr);
			byte[] returnData = new byte[2048 * 1024];
			try {
				if(LoginManager.getInstance().getDmssLoginHandle() != null){
					INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
							requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
				}
				CommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonResponse.class);
				if(response != null){
					result = response.result;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns the whole parsed reply, or null on failure, without checking its result flag, so
	 * callers must test result and params themselves.
	 */
	public FormatPatitionResponse getWorkGroupMembers() {
		FormatPatitionResponse response = null;
		NASStorageRequest params = new NASStorageRequest("NASStorage.getWorkGroupMembers", new NASStorageRequestParams());
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "getWorkGroupMembers " + Utils.byteArray2String(returnData));
			response = gson.fromJson(Utils.byteArray2String(returnData),FormatPatitionResponse.class);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Reads one work group's free space from params.FreeSpace. The value 0 comes back both for a
	 * genuine zero and for any failure (no handle, result false, params missing, parse error), so
	 * the two cannot be told apart from the return value.
	 */
	public long getWorkGroupFreeSpace(String name) {
		NASStorageRequest params = new NASStorageRequest("NASStorage.getWorkGroupFreeSpace", new NASStorageRequestParams(name));
		String requestStr = gson.toJson(params);
		LogUtil.d(GetDataManager.class, "getWorkGroupFreeSpace requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			FormatPatitionResponse response = gson.fromJson(Utils.byteArray2String(returnData),FormatPatitionResponse.class);
			if(response != null && response.result && response.params != null){
				return response.params.FreeSpace;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Same flow as getWorkGroupFreeSpace but reads params.TotalSpace, again with 0 for failure as
	 * well as for a real zero.
	 */
	public long getWorkGroupTotalSpace(String name) {
		NASStorageRequest params = new NASStorageRequest("NASStorage.getWorkGroupTotalSpace", new NASStorageRequestParams(name));
		String requestStr = gson.toJson(params);
		LogUtil.d(GetDataManager.class, "getWorkGroupTotalSpace requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			FormatPatitionResponse response = gson.fromJson(Utils.byteArray2String(returnData),FormatPatitionResponse.class);
			if(response != null && response.result && response.params != null){
				return response.params.TotalSpace;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The caller supplies the remote method name, so this one request shape, an LvInfo built from
	 * spaceSize and groupName, serves whichever method is passed. Returns the reply's result flag,
	 * or false on failure.
	 */
	public boolean createLV(String method, long spaceSize, String groupName) {
		NASStorageRequest params = new NASStorageRequest(method, new NASStorageRequestParams(new LvInfo(spaceSize,groupName)));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			FormatPatitionResponse response = gson.fromJson(Utils.byteArray2String(returnData),FormatPatitionResponse.class);
			if(response != null){
				return response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends the given LvInfo unchanged via NASStorage.addLV and returns the result flag. There is
	 * no null check here, so a null info is written into the request as a JSON null.
	 */
	public boolean addLV(LvInfo info){
		NASStorageRequest params = new NASStorageRequest("NASStorage.addLV", new NASStorageRequestParams(info));
		String requestStr = gson.toJson(params);
		LogUtil.d(GetDataManager.class, "addLV requestStr：" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			FormatPatitionResponse response = gson.fromJson(Utils.byteArray2String(returnData),FormatPatitionResponse.class);
			if(response != null){
				return response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes all named work groups in a single request. The answer is one flag for the whole
	 * batch, with no per-group status.
	 */
	public boolean deleteWorkGroup(ArrayList<String> groupNames) {
		DeleteWorkGroupRequest params = new DeleteWorkGroupRequest("NASStorage.deleteWorkGroup", new DeleteWorkGroupRequestParms(groupNames));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			CommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonResponse.class);
			if(response != null){
				return response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends devStorage.formatPatition to the object MBID, passing null and 4 exactly as given to
	 * FormatPatitionRequestParams. The wait is thirty times the base value (300000), the longest
	 * in this class.
	 */
	public boolean formatPatition(long MBID) {
		FormatPatitionRequest params = new FormatPatitionRequest(MBID, "devStorage.formatPatition", new FormatPatitionRequestParams(null, 4));
		String requestStr = gson.toJson(params);
		LogUtil.d(GetDataManager.class, "formatPatition requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY * 30);
			}
			CommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonResponse.class);
			if(response != null){
				return response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends CloudUpgrader.check with a default proxy object and returns the info part of a
	 * successful reply. Returns null when nothing parses or result is false. If result is true but
	 * params is absent, the exception is caught and the method also returns null.
	 */
	public CloudUpgraderCommonInfo upgradeCheck() {
		CloudUpgraderRequest params = new CloudUpgraderRequest("CloudUpgrader.check", new CloudUpgraderRequestParams(0, new CloudUpgraderCommonProxy()));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			CloudUpgraderResponse response = gson.fromJson(Utils.byteArray2String(returnData),CloudUpgraderResponse.class);
			// Logged after the parse, so a reply that fails to parse never reaches this log line.
			LogUtil.d(GetDataManager.class, "upgradeCheck:" + Utils.byteArray2String(returnData));
			if(response != null && response.result){
				return response.params.info;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Convenience overload that wraps filePath, id and check in a new CloudUpgraderCommonInfo and
	 * supplies a default proxy. Only the reply's result flag comes back, so any later state has to
	 * be fetched separately, for example through getUpgraderState.
	 */
	public boolean upgradeExecute(String version,int force,String filePath,String id,String check){
		CloudUpgraderExecuteRequest params = new CloudUpgraderExecuteRequest("CloudUpgrader.execute", new CloudUpgraderExecuteRequestParams(version, force, 
				new CloudUpgraderCommonProxy(),new CloudUpgraderCommonInfo(filePath, id, check)));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			CloudUpgraderResponse response = gson.fromJson(Utils.byteArray2String(returnData), CloudUpgraderResponse.class);
			if(response != null){
				return response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Same request as the overload above, except the caller supplies the proxy and info objects,
	 * so whatever fields they carry reach the device unchanged.
	 */
	public boolean upgradeExecute(String version,int force,CloudUpgraderCommonProxy proxy,CloudUpgraderCommonInfo info){
		CloudUpgraderExecuteRequest params = new CloudUpgraderExecuteRequest("CloudUpgrader.execute", new CloudUpgraderExecuteRequestParams(version, force, proxy, info));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			CloudUpgraderResponse response = gson.fromJson(Utils.byteArray2String(returnData), CloudUpgraderResponse.class);
			if(response != null){
				return response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * UserInfoRequest serves here only as a carrier for the method name, with null params. The
	 * state object is returned for a reply whose result is true, otherwise null.
	 */
	public UpgraderStateResponseParams getUpgraderState(){
		UpgraderStateResponseParams response = null;
		UserInfoRequest params = new UserInfoRequest("CloudUpgrader.getState", null);
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			UpgraderStateResponse upResponse = gson.fromJson(Utils.byteArray2String(returnData),UpgraderStateResponse.class);
			if(upResponse != null && upResponse.result){
				response = upResponse.params;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Reads the configuration named NAS_NET_CONF and returns params.table. Returns null if the
	 * reply fails, reports result false or has no params.
	 */
	public NewConfigTable getIPConfig() {
		ConfigRequest params = new ConfigRequest("configManager.getConfig", new ConfigRequestParams("NAS_NET_CONF"));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "getIPConfig:" + Utils.byteArray2String(returnData));
			NewConfigResponse response = gson.fromJson(Utils.byteArray2String(returnData),NewConfigResponse.class);
			if(response != null && response.result && response.params != null){
				return response.params.table;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The argument is sent as the remote method name, not as a parameter, so callers pass the full
	 * method name. The reply's result member is read as a long id, and 0 stands for every failure.
	 */
	public long getInstanceId(String protocol) {
		UserInfoRequest params = new UserInfoRequest(protocol, null);
		String requestStr = gson.toJson(params);
		LogUtil.d(GetDataManager.class, "getInstanceId:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			// Logs the SDK's last error code next to the raw reply text, so a transport failure
			// can be told apart from a remote error in the log.
			LogUtil.d(GetDataManager.class, "getInstanceId Last Error: " + INetSDK.GetLastError()+"--"+Utils.byteArray2String(returnData));
			MagicBoxInstanceResponse response = gson.fromJson(Utils.byteArray2String(returnData),MagicBoxInstanceResponse.class);
			if(response != null){
				return response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Sends magicBox.reboot to the object MBID. Returns true only when the reply parses with
	 * result true; the nested test is equivalent to returning the flag itself.
	 */
	public boolean rebootSystem(long MBID) {
		SoftwareVersionRequest params = new SoftwareVersionRequest(MBID, "magicBox.reboot", null);
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			CommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonResponse.class);
			if(response != null){
				if(response.result){
					return response.result;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the version object from a reply whose result is true, otherwise null. A successful
	 * reply without params throws inside the try and also ends as null.
	 */
	public Version getSoftwareVersion(long MBID) {
		Version version = null;
		SoftwareVersionRequest params = new SoftwareVersionRequest(MBID, "magicBox.getSoftwareVersion", null);
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			SoftwareVersionResponse response = gson.fromJson(Utils.byteArray2String(returnData),SoftwareVersionResponse.class);
			if(response != null){
				if(response.result){
					version = response.params.version;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * Requests devStorage.factory.instance for the given rVID and returns the reply's result as a
	 * long, with 0 for any failure.
	 */
	public long getDevStorageFactoryInstance(String rVID) {
		DevStorageFactoryInstanceRequest params = new DevStorageFactoryInstanceRequest("devStorage.factory.instance"
				, new DevStorageFactoryInstanceParams(rVID));
		String requestStr = gson.toJson(params);
		LogUtil.d(GetDataManager.class, "getDevStorageFactoryInstance requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			MagicBoxInstanceResponse response = gson.fromJson(Utils.byteArray2String(returnData),MagicBoxInstanceResponse.class);
			if(response != null){
				return response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Asks StorageDeviceManager.getDeviceInfos about the PhysicalVolume kind on object MBID.
	 * Returns the parsed reply as it is, or null; checking the result flag is left to the caller.
	 */
	public DeviceInfosResponse getDeviceInfos(long MBID){
		DeviceInfosResponse response = null;
		CommonDiskRequest params = new CommonDiskRequest(MBID, 
				"StorageDeviceManager.getDeviceInfos", new CommonDiskParams("PhysicalVolume"));
		String requestStr = gson.toJson(params);
		LogUtil.d(GetDataManager.class, "getDeviceInfos requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "getDeviceInfos:" + Utils.byteArray2String(returnData));
			response = gson.fromJson(Utils.byteArray2String(returnData),DeviceInfosResponse.class);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Starts from an empty list, so a failure yields an empty list rather than null. A reply whose
	 * result is true replaces it with params.values.
	 */
	public ArrayList<SmartValue> getSmartValue(long MBID) {
		ArrayList<SmartValue> valuse = new ArrayList<SmartValue>();
		SoftwareVersionRequest params = new SoftwareVersionRequest(MBID, "devStorage.getSmartValue", null);
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			SmartValueResponse response = gson.fromJson(Utils.byteArray2String(returnData),SmartValueResponse.class);
			if(response != null && response.result){
				valuse = response.params.values;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return valuse;
	}

	/**
	 * Returns params.type from a reply whose result is true, otherwise null.
	 */
	public String getDeviceType() {
		String deviceType = null;
		UserInfoRequest params = new UserInfoRequest("magicBox.getDeviceType", null);
		String requestStr = gson.toJson(params);
		LogUtil.d(GetDataManager.class, "getDeviceType:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			CommonSoftwareResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonSoftwareResponse.class);
			if(response != null){
				if(response.result){
					deviceType = response.params.type;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return deviceType;
	}

	/**
	 * Returns params.sn from a reply whose result is true, otherwise null. The request carries no
	 * parameters.
	 */
	public String getSerialNo() {
		String serialNo = null;
		UserInfoRequest params = new UserInfoRequest("magicBox.getSerialNo", null);
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			CommonSoftwareResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonSoftwareResponse.class);
			if(response != null){
				if(response.result){
					serialNo = response.params.sn;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return serialNo;
	}

	/**
	 * Sends magicBox.resetSystem to object MBID and returns true only for a reply whose result is
	 * true.
	 */
	public boolean resetSystem(long MBID) {
		SoftwareVersionRequest params = new SoftwareVersionRequest(MBID, "magicBox.resetSystem", null);
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			CommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonResponse.class);
			if(response != null){
				if(response.result){
					return response.result;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the named user's AuthorityList. Each link of the reply (response, result, params,
	 * user) is checked in turn, and any gap leaves the initial empty list in place.
	 */
	public ArrayList<String> getUserInfo(String userName) {
		ArrayList<String> authorityList = new ArrayList<String>();
		UserInfoRequest params = new UserInfoRequest("userManager.getUserInfo", new UserInfoRequestParams(userName));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "getUserInfo:" + Utils.byteArray2String(returnData));
			UserInfoResponse response = gson.fromJson(Utils.byteArray2String(returnData),UserInfoResponse.class);
			if(response != null && response.result && response.params != null && response.params.user != null){
				authorityList = response.params.user.AuthorityList;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return authorityList;
	}
	
	/**
	 * @description:获取可用的监视用卷名
	 */
	public ArrayList<LVInfo> getAvailMonitorLVInfo() {
		// Null here means failure. Only the presence of params is tested, not the result flag, so
		// params.list is returned whenever the reply carries params.
		ArrayList<LVInfo> list = null;
		FreeSpaceRequest freeSpaceRequest = new FreeSpaceRequest("NASStorage.getAvailMonitorLVInfo", null);
		String requestStr = gson.toJson(freeSpaceRequest);
		LogUtil.d(GetDataManager.class, "getAvailMonitorLVInfo requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			AvailMonitorLVInfoResponse response = gson.fromJson(Utils.byteArray2String(returnData),AvailMonitorLVInfoResponse.class);
			if(response != null && response.params != null){
				list = response.params.list;
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns params.list from a reply whose result is true, or null. A result-true reply with no
	 * params throws inside the try and is caught, which also gives null.
	 */
	public ArrayList<LVInfo> getLVFreeSpace() {
		ArrayList<LVInfo> list = null;
		FreeSpaceRequest freeSpaceRequest = new FreeSpaceRequest("NASStorage.getLVFreeSpace", null);
		String requestStr = gson.toJson(freeSpaceRequest);
		LogUtil.d(GetDataManager.class, "getLVFreeSpace requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "getLVFreeSpace:" + Utils.byteArray2String(returnData));
			FreeSpaceRequestResponse response = gson.fromJson(Utils.byteArray2String(returnData),FreeSpaceRequestResponse.class);
			if(response != null && response.result){
				list = response.params.list;
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Same flow as getLVFreeSpace but with NASStorage.getLVInfo, parsed into LVFreeSpaceResponse
	 * instead.
	 */
	public ArrayList<LVInfo> getLVInfo() {
		ArrayList<LVInfo> list = null;
		FreeSpaceRequest freeSpaceRequest = new FreeSpaceRequest("NASStorage.getLVInfo", null);
		String requestStr = gson.toJson(freeSpaceRequest);
		LogUtil.d(GetDataManager.class, "getLVInfo requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "getLVInfo:" + Utils.byteArray2String(returnData));
			LVFreeSpaceResponse response = gson.fromJson(Utils.byteArray2String(returnData),LVFreeSpaceResponse.class);
			if(response != null && response.result){
				list = response.params.list;
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Blocking album listing, paged by start and limit, that starts from a fresh
	 * GetAlbumListResponse. Without a login handle that fresh object is returned unchanged. When
	 * the SDK call reports failure, its result is forced to false. Otherwise the parsed reply
	 * replaces it.
	 */
	public GetAlbumListResponse getAlbumList(String path,int start,int limit) {
		GetAlbumListResponse response = new GetAlbumListResponse();
		GetAlbumListRequest params = new GetAlbumListRequest("PhotoStation.getAlbumList", new GetAlbumListParams(path, start, limit));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				boolean result = INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
				LogUtil.d(GetDataManager.class, "getAlbumList Error:" + INetSDK.GetLastError()+ "--result:"+result);
				// Here the SDK's boolean is honoured: the buffer is parsed only when the transmit
				// succeeded.
				if(result){
					response = gson.fromJson(Utils.byteArray2String(returnData),GetAlbumListResponse.class);
					LogUtil.d(GetDataManager.class, "getAlbumList :" + Utils.byteArray2String(returnData));
				}else{
					// The object returned in this branch carries only the false flag and no album
					// data.
					response.result = false;
					LogUtil.d(GetDataManager.class, "getAlbumList :" + Utils.byteArray2String(returnData));
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	
	/**
	 * Callback version of getAlbumList. onSucess receives the parsed reply, with its result flag
	 * unchecked, once the transmit succeeds. onFailure(-1) covers a missing handle, a failed
	 * transmit and any exception.
	 */
	public void getAlbumList(String path,int start,int limit,final GetDataResultInterface resultInterface) {
		GetAlbumListRequest params = new GetAlbumListRequest("PhotoStation.getAlbumList", new GetAlbumListParams(path, start, limit));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				LogUtil.d(GetDataManager.class, "getAlbumList loginHandle.handle:" + LoginManager.getInstance().getDmssLoginHandle().handle);
				boolean result = INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
				if(result){
					GetAlbumListResponse response = gson.fromJson(Utils.byteArray2String(returnData),GetAlbumListResponse.class);
					// onSucess runs inside the try, so an exception thrown by the callback itself
					// is caught below and followed by onFailure(-1).
					if(resultInterface != null) resultInterface.onSucess(response);
				}else{
					if(resultInterface != null)resultInterface.onFailure(-1);
				}
					
			}else{
				if(resultInterface != null) resultInterface.onFailure(-1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if(resultInterface != null) resultInterface.onFailure(-1);
		}catch (Exception e) {
			e.printStackTrace();
			if(resultInterface != null) resultInterface.onFailure(-1);
		}
	}
	

	/**
	 * Lists the photos in the album at path, paged by start and limit. An empty list means the
	 * album was read but params.pic was absent, while null means the request or reply failed, so
	 * callers can tell the two cases apart.
	 */
	public ArrayList<PhotoBean> getContentByAlbum(String path,int start,int limit) {
		LogUtil.d(GetDataManager.class, "getContentByAlbum is enter path:" + path);
		GetAlbumListRequest params = new GetAlbumListRequest("PhotoStation.getContentByAlbum", new GetAlbumListParams(path, start, limit));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				boolean result = INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
				LogUtil.d(GetDataManager.class, "getContentByAlbum return:" + Utils.byteArray2String(returnData) + "--:" + result);
				if(result){
					GetContentByAlbumResponse response = gson.fromJson(Utils.byteArray2String(returnData),GetContentByAlbumResponse.class);
					// All three tests must pass; otherwise control falls through to the null
					// return at the end.
					if (response != null && response.result && response.params != null) {
						return response.params.pic != null?response.params.pic:new ArrayList<PhotoBean>();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Creates album strName under path and returns the reply's result flag. The local result
	 * variable is only the false fallback used when nothing parses.
	 */
	public boolean createNewAlbum(String path,String strName) {
		boolean result = false;
		AlbumRequest params = new AlbumRequest("PhotoStation.newAlbum", new AlbumRequestParams(path, strName));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			CommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonResponse.class);
			if (response != null) {
				return response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Deletes the album at path using the single-argument AlbumRequestParams, with the same result
	 * handling as createNewAlbum.
	 */
	public boolean deleteAlbum(String path) {
		boolean result = false;
		AlbumRequest params = new AlbumRequest("PhotoStation.deleteAlbum", new AlbumRequestParams(path));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			CommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonResponse.class);
			if (response != null) {
				return response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes the listed photos in one request. Returns the whole parsed reply, or null, so the
	 * reply's own details stay available to the caller.
	 */
	public DeletePhotoResponse deletePhoto(ArrayList<DeletePhotos> deletePhotos) {
		DeletePhotoResponse response =null;
		DeletePhotoRequest  params =  new DeletePhotoRequest("PhotoStation.deletePhoto", new DeletePhotoParams(deletePhotos));
		String requestStr = gson.toJson(params);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "deletePhoto return:" + Utils.byteArray2String(returnData));
			response = gson.fromJson(Utils.byteArray2String(returnData)
					,DeletePhotoResponse.class);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Music library query: keyWordsType, offset, order, start and limit go into the request
	 * unchanged. This is the only method that fills the shared returnData field instead of a local
	 * buffer, and it returns the parsed reply or null.
	 */
	public GetContentByListResponse getContentByList(String keyWordsType
			,String offset,String order, int start, int limit) {
		GetContentByListResponse response = null;
		GetContentByListRequest params = new GetContentByListRequest("MusicStation.getContentByList", 
				new GetContentByListParams(keyWordsType, offset, order, start, limit));
		String requestStr = gson.toJson(params);
		// Clears all 2,097,152 bytes before reuse. Otherwise, when this reply is shorter than an
		// earlier one, the old tail would still follow the new text in the buffer.
		for (int i = 0; i < returnData.length; i++) {
			returnData[i] = 0;
		}
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "getContentByList:" + Utils.byteArray2String(returnData));
			response = gson.fromJson(Utils.byteArray2String(returnData),GetContentByListResponse.class);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	/**
	 * Renames album oringal to nickname using a 1,048,576-byte (1024 * 1024) buffer. An empty
	 * reply string is skipped before parsing and leaves the result false.
	 */
	public boolean renameAlbum(String oringal,String nickname){
		boolean renameSucess = false;
		AlbumRenameRequest renameRequest = new AlbumRenameRequest("PhotoStation.renameAlbum", new AlbumRenameRequestParams(oringal, nickname));
		String requestStr = gson.toJson(renameRequest );
		LogUtil.d(GetDataManager.class, "renameAlbum requestStr:" + requestStr );
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "Last Error: " + INetSDK.GetLastError());
			String responseString = Utils.byteArray2String(returnData);
			LogUtil.d(GetDataManager.class, "renameAlbum:" + responseString +"<==");
			// TextUtils.isEmpty is true for null or zero-length text, so only a non-empty reply is
			// handed to Gson.
			if(!TextUtils.isEmpty(responseString)){
				CommonFileResponse commonFileResponse = gson.fromJson(responseString, CommonFileResponse.class);
				if(commonFileResponse != null){
					renameSucess = commonFileResponse.result;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return renameSucess;
	}
	
	/**
	 * Asks FileManager.factory.instance for an object id and returns the reply's result as that
	 * id, or 0 on any failure. Each FileManager call in this class invokes this afresh, so the id
	 * is never cached between calls.
	 */
	public long getFileInstance(){
		long fileInstanceId = 0;
		CommonRequest commonRequest = new CommonRequest("FileManager.factory.instance", null);
		String requestStr = gson.toJson(commonRequest);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "Last Error: " + INetSDK.GetLastError());
			
			String responseString = Utils.byteArray2String(returnData);
			LogUtil.d(GetDataManager.class, "getFileInstance:" + responseString +"<==");
			if (!TextUtils.isEmpty(responseString)) {
				FileInstanceResponse instanceResponse = gson.fromJson(responseString, FileInstanceResponse.class);
				if(instanceResponse != null){
					fileInstanceId = instanceResponse.result;
				}
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileInstanceId;
	}
	
	public CommonResponseParams getFileList(String path){
		CommonResponseParams commonResponse = null;
		// Two round trips: getFileInstance first supplies the object id placed in the request,
		// then FileManager.list for path is sent on it. If the first step gives 0, the list
		// request is still sent with id 0.
		CommonRequest commonRequest = new CommonRequest(getFileInstance(), "FileManager.list", new CommonRequestParams(path));
		String requestStr = gson.toJson(commonRequest);
		// The start and end timestamps logged around the call give the elapsed time of one
		// listing.
		LogUtil.d(GetDataManager.class, "start getFileList requestStr:" + requestStr+"--"+System.currentTimeMillis());
		// 5,242,880 bytes (5 * 1024 * 1024), the largest reply buffer in this class.
		byte[] returnData = new byte[5 * 1024 * 1024];//5M
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "Last Error: " + INetSDK.GetLastError());
			String responseString = Utils.byteArray2String(returnData);
			LogUtil.d(GetDataManager.class, "getFileList:" + responseString);
			if (!TextUtils.isEmpty(responseString)) {
				CommonFileResponse commonFileResponse = gson.fromJson(responseString, CommonFileResponse.class);
				if(commonFileResponse != null ){
					if(commonFileResponse.result){
						commonResponse = commonFileResponse.params;
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.d(GetDataManager.class, "end getFileList:"+"--"+System.currentTimeMillis());
		return commonResponse;
	}
	
	/**
	 * Callback version of getFileList. After a successful transmit the outcome always goes to
	 * onSucess, with a null argument when the reply is empty, parses to nothing or has result
	 * false. onFailure(-1) is used only for a missing handle, a failed transmit or an exception.
	 */
	public void getFileList(String path,final GetDataResultInterface resultBack){
		CommonResponseParams commonResponse = null;
		CommonRequest commonRequest = new CommonRequest(getFileInstance(), "FileManager.list", new CommonRequestParams(path));
		String requestStr = gson.toJson(commonRequest);
		LogUtil.d(GetDataManager.class, "start getFileList requestStr:"+"--"+System.currentTimeMillis());
		byte[] returnData = new byte[5 * 1024 * 1024];//5M
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				boolean result = INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
				if(result){
					LogUtil.d(GetDataManager.class, "Last Error: " + INetSDK.GetLastError());
					String responseString = Utils.byteArray2String(returnData);
					LogUtil.d(GetDataManager.class, "getFileList:" + responseString);
					if (!TextUtils.isEmpty(responseString)) {
						CommonFileResponse commonFileResponse = gson.fromJson(responseString, CommonFileResponse.class);
						if(commonFileResponse != null ){
							if(commonFileResponse.result){
								commonResponse = commonFileResponse.params;
							}
						}
					}
					// Reached for every successful transmit that throws nothing, so a remote
					// result of false still arrives here with a null argument rather than through
					// onFailure.
					if(resultBack != null){
						resultBack.onSucess(commonResponse);
					}
				}else{
					if(resultBack != null){
						resultBack.onFailure(-1);
					}
				}
			}else{
				if(resultBack != null){
					resultBack.onFailure(-1);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if(resultBack != null) resultBack.onFailure(-1);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			if(resultBack != null) resultBack.onFailure(-1);
		} catch (Exception e) {
			e.printStackTrace();
			if(resultBack != null) resultBack.onFailure(-1);
		}
		LogUtil.d(GetDataManager.class, "end getFileList:"+"--"+System.currentTimeMillis());
	}
	
	/**
	 * Creates a directory space called name for user id and reports through fileOperationCommon.
	 */
	public void addDirSpace(String name,String id,final GetDataResultInterface resultInterface){
		// A null or empty id returns at once without invoking either callback, so the caller
		// receives no answer in that case.
		if(id == null || id.isEmpty()){
			return ;
		}
		// The MultiMedia type and StoragePool1 pool are fixed values, not taken from the
		// arguments.
		AddDirSpaceInfoBasic basic = new AddDirSpaceInfoBasic(name, "MultiMedia","StoragePool1");
		ArrayList<AddDirSpaceInfoUsers> users = new ArrayList<AddDirSpaceInfoUsers>();
		// A single user entry: the given id with the fixed value 6.
		AddDirSpaceInfoUsers commonUserInfo = new AddDirSpaceInfoUsers(id,6);
		users.add(commonUserInfo );
		ArrayList<AddDirSpaceInfoProtocol> protocolList = new ArrayList<AddDirSpaceInfoProtocol>();
		// Three protocol entries are added, in the order Samba, AFP, FTP.
		AddDirSpaceInfoProtocol protocolSamba = new AddDirSpaceInfoProtocol("Samba");
		AddDirSpaceInfoProtocol protocolAfp = new AddDirSpaceInfoProtocol("AFP");
		AddDirSpaceInfoProtocol protocolFtp = new AddDirSpaceInfoProtocol("FTP");
		protocolList .add(protocolSamba );
		protocolList .add(protocolAfp );
		protocolList .add(protocolFtp );
		AddDirSpaceInfo info = new AddDirSpaceInfo(basic, users, protocolList );
		AddDirSpaceRequest request = new AddDirSpaceRequest("NASStorage.addDirSpace", new AddDirSpaceRequestParams(info));
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		fileOperationCommon(requestStr,returnData, resultInterface);

	}
	
	/**
	 * Fetches a FileManager object id, then sends createDirectory for path on it; the outcome
	 * reaches resultBack through fileOperationCommon.
	 */
	public void createDirectory(String path,final GetDataResultInterface resultBack){
		CreateDirectoryRequest request = new CreateDirectoryRequest(getFileInstance(), "FileManager.createDirectory"
				, new CreateDirectoryRequestParams(path));
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		fileOperationCommon(requestStr,returnData,resultBack);
	}
	
	/**
	 * Blocking removal that reuses the CreateDirectoryRequest and CreateDirectoryRequestParams
	 * beans with the FileManager.removeDirectory method, since the request carries the same single
	 * path. Returns the result flag, or false on failure.
	 */
	public boolean removeDirectory(String name){
		boolean deleteSucess = false;
		CreateDirectoryRequest request = new CreateDirectoryRequest(getFileInstance(), "FileManager.removeDirectory"
				, new CreateDirectoryRequestParams(name));
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "Last Error: " + INetSDK.GetLastError());
			LogUtil.d(GetDataManager.class, "removeDirectory:" + Utils.byteArray2String(returnData));
			CommonFileResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonFileResponse.class);
			if(response != null){
				deleteSucess = response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return deleteSucess;
	}
	
	public void rename(String originFile,String destFile,final GetDataResultInterface resultInterface){
		// Runs on a fresh FileManager object id. The origin path is passed as both of the first
		// two RenameRequestParams arguments, followed by destFile.
		RenameRequest request = new RenameRequest(getFileInstance(), "FileManager.rename", new RenameRequestParams(originFile, originFile, destFile));
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "rename requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		fileOperationCommon(requestStr, returnData, resultInterface);
	}

	/**
	 * Sends an eventManager.notify event carrying the package name and description, with the
	 * package path inside EventManagerData and 0 and null as the last two parameters. Returns the
	 * reply's result flag.
	 */
	public boolean appInstall(String ApkName,String Describe,String ApkPath) {
		boolean result = false;
		EventManagerRequest eventManagerRequest = new EventManagerRequest("eventManager.notify"
				, new EventManagerRequestParams(ApkName, Describe, new EventManagerData(ApkPath), 0, null));
		String requestStr = gson.toJson(eventManagerRequest);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			CommonFileResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonFileResponse.class);
			if(response != null){
				result = response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Decompresses srcfile into dstpath with password pass, for the id given. The whole reply is
	 * returned so callers can read its error part, and null means nothing parsed.
	 */
	public CommonFileResponse decompress(String id,String srcfile,String dstpath,String pass) {
		DecompressFileRequest request = new DecompressFileRequest("FileCompress.decompress"
				, new DecompressFileRequestParams(id,srcfile,dstpath+"/",pass));
		String requestStr = gson.toJson(request);
		// Only the method name is logged, so the request JSON, which holds the password, does not
		// reach the log.
		LogUtil.d(GetDataManager.class, "requestStr: FileCompress.decompress");
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			CommonFileResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonFileResponse.class);
			if(response != null){
				return response;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Blocking removal through the FileManager service on a fresh object id from getFileInstance.
	 * Returns true only when a non-empty reply parses with result true.
	 */
	public boolean removeFiles(ArrayList<String> param) {
		boolean removeSucess = false;
		RemoveFilesRequest request = new RemoveFilesRequest(getFileInstance(),"FileManager.removeFiles", new RemoveFilesRequestParams(param));
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "Last Error: " + INetSDK.GetLastError());
			String responseString = Utils.byteArray2String(returnData);
			LogUtil.d(GetDataManager.class, "removeFiles:" + responseString +"<==");
			if(!TextUtils.isEmpty(responseString)){
				CommonFileResponse commonFileResponse = gson.fromJson(responseString, CommonFileResponse.class);
				if(commonFileResponse != null){
					removeSucess = commonFileResponse.result;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return removeSucess;
	}
	
	public void removeFilesNew(ArrayList<String> param, String id,final GetDataResultInterface resultInterface) {
		// Callback removal through NASFileManager. There is no getFileInstance round trip; the id
		// travels inside the params instead, and fileOperationCommon decides the outcome.
		RemoveFilesRequest request = new RemoveFilesRequest("NASFileManager.removeFiles", new RemoveFilesRequestParams(param, id));
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		fileOperationCommon(requestStr, returnData, resultInterface);
	}
	

	/**
	 * Shared send-and-report step for the callback-style file and storage calls. The caller owns
	 * returnData and chooses its size: 2,097,152 bytes for createDirectory and addDirSpace,
	 * 1,048,576 for the others.
	 */
	public void fileOperationCommon(String requestStr, byte[] returnData,final GetDataResultInterface resultInterface) {
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				boolean result = INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle, 
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
				LogUtil.d(GetDataManager.class, "fileOperationCommon Last Error: " + INetSDK.GetLastError()+"--result:"+result);
				// On a successful transmit the reply decides. Result true gives
				// onSucess(Boolean.TRUE). Result false with an error object gives
				// onFailure(error.code), so a reply carrying code 7 yields onFailure(7). Anything
				// else, including empty text or a reply without an error object, gives
				// onFailure(-1).
				if(result){
					String responseString = Utils.byteArray2String(returnData);
					LogUtil.d(GetDataManager.class, "fileOperationCommon:" + responseString +"<==");
					
					if(!TextUtils.isEmpty(responseString)){
						CommonFileResponse response = gson.fromJson(responseString,CommonFileResponse.class);
						if(response != null && response.result == true){
							if(resultInterface != null)resultInterface.onSucess(response.result);
						}else if(response!= null && response.error != null){
							if(resultInterface != null)resultInterface.onFailure(response.error.code);
						}else{
							if(resultInterface != null)resultInterface.onFailure(-1);
						}
					}else{
						if(resultInterface != null)resultInterface.onFailure(-1);
					}
				}else{
					// On a failed transmit the buffer is still examined, since a reply may have
					// been written into it. A parsed error object's code is reported first, and
					// otherwise the SDK's own last error code.
					String responseString = Utils.byteArray2String(returnData);
					LogUtil.d(GetDataManager.class, "fileOperationCommon false:" + responseString +"<==");
					
					if(!TextUtils.isEmpty(responseString)){
						CommonFileResponse response = gson.fromJson(responseString,CommonFileResponse.class);
						if(response != null && response.error != null){
							if(resultInterface != null)resultInterface.onFailure(response.error.code);
							// Returns early so the last-error report below does not fire a second
							// failure callback.
							return;
						}
					}
					if(resultInterface != null)resultInterface.onFailure(INetSDK.GetLastError());
				}
					
			}else{
				// No login handle means nothing is sent and the caller gets onFailure(-1).
				if(resultInterface != null)resultInterface.onFailure(-1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			if(resultInterface != null)resultInterface.onFailure(-1);
		}catch (Exception e) {
			e.printStackTrace();
			// Callbacks run inside the try, so an exception thrown by onSucess or onFailure also
			// lands here and produces an extra onFailure(-1).
			if(resultInterface != null)resultInterface.onFailure(-1);
		}
	}
	
	public void copy(String srcId,ArrayList<String> srcFiles,String dstPath,String policy,final GetDataResultInterface resultInterface){
		// Copies srcFiles from srcId into dstPath, with policy passed unchanged. A slash is
		// appended to dstPath, so "/a/b" becomes "/a/b/", and a path already ending in a slash
		// gets a second one.
		CopyFileRequest request = new CopyFileRequest("NASFileManager.copy", new CopyFileRequestParams(srcId, dstPath+"/", policy, srcFiles));
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "copy requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		fileOperationCommon(requestStr,returnData, resultInterface);
	}
	
	public void move(String srcId,ArrayList<String> srcFiles,String dstPath,String policy,final GetDataResultInterface resultInterface){
		// Same request shape as copy, but with NASFileManager.move, so the same trailing-slash
		// rule applies to dstPath.
		CopyFileRequest request = new CopyFileRequest("NASFileManager.move", new CopyFileRequestParams(srcId, dstPath+"/", policy, srcFiles));
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "move requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		fileOperationCommon(requestStr,returnData, resultInterface);
	}
	
	/**
	 * Video library listing by offset, start and limit. Once the transmit succeeds the result is
	 * never null: an empty reply, one that parses to nothing, or one with result false yields an
	 * empty list. null is returned only when there is no handle, the transmit fails or an
	 * exception is thrown.
	 */
	public ArrayList<VideoBean> getContentByList(String offset, int start, int limit) {
		ArrayList<VideoBean> video = null;
		// The video bean types are named in full because this class also imports music types with
		// the same simple names GetContentByListRequest and GetContentByListResponse.
		com.velvara.nas_phone.video.beans.GetContentByListRequest request = new com.velvara.nas_phone.video.beans.GetContentByListRequest("VideoStation.getContentByList"
				, new GetContentByListRequestParams(offset, start, limit));
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[2048 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				LogUtil.d(GetDataManager.class, "getContentByList loginHandle.handle:" + LoginManager.getInstance().getDmssLoginHandle().handle);
				boolean result = INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
				if(result){
					LogUtil.d(GetDataManager.class, "Last Error: " + INetSDK.GetLastError());
					String responseString = Utils.byteArray2String(returnData);
					LogUtil.d(GetDataManager.class, "getContentByList:" + responseString +"<==");
					if(!TextUtils.isEmpty(responseString)){
						com.velvara.nas_phone.video.beans.GetContentByListResponse response = gson.fromJson(responseString,
								com.velvara.nas_phone.video.beans.GetContentByListResponse.class);
						if(response != null && response.result){
							video = response.params.video;
						}
					}
					return video == null?new ArrayList<VideoBean>():video;
				}
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.d(GetDataManager.class, "Exception:" + e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<MsgInfo> getMsgList(int type, int minid, int start,
			int timeout) {
		ArrayList<MsgInfo> info = new ArrayList<MsgInfo>();
		// type, minid, start and timeout are all sent as request parameters, while the SDK wait
		// stays at TIME_DELAY. Failure leaves the initial empty list.
		MsgListRequest request = new MsgListRequest("BTServer.getMsgList", new MsgListRequestParams(type, minid, start, timeout));
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			MsgListResponse response = gson.fromJson(Utils.byteArray2String(returnData),MsgListResponse.class);
			if(response != null && response.result && response.params != null){
				info = response.params.info;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Chooses BTServer.pauseDownload or BTServer.continueDownload by isPause for task id. Returns
	 * true only for a reply whose result is true.
	 */
	public boolean pauseOrContinueDownload(boolean isPause,int id){
		DownloadCommonRequest request = null;
		if(isPause){
			request = new DownloadCommonRequest("BTServer.pauseDownload"
					, new DownloadCommonParams(id));
		}else{
			request = new DownloadCommonRequest("BTServer.continueDownload"
					, new DownloadCommonParams(id));
		}
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			DownloadCommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),DownloadCommonResponse.class);
			if(response != null){
				if(response.result){
					return response.result;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Resumes task id. The send and the parse sit in separate try blocks, so the buffer is still
	 * parsed after the send step throws, and it then holds only its allocated zero bytes. Only
	 * UnsupportedEncodingException is caught around the send, so any other exception from it
	 * reaches the caller.
	 */
	public boolean continueDownload(int id){
		DownloadCommonRequest request = new DownloadCommonRequest("BTServer.continueDownload"
				, new DownloadCommonParams(id));
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A malformed reply that fails to parse becomes false.
		DownloadCommonResponse response = null;
		try {
			response = gson.fromJson(Utils.byteArray2String(returnData),DownloadCommonResponse.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Equivalent to response != null && response.result.
		return response != null && response.result ? response.result : false;

	}
	
	/**
	 * Starts a download. With isUrl the argument is sent as the url, otherwise as torrentName, and
	 * the save path is set to the empty string in both cases. The initial empty response is
	 * replaced by whatever the parse gives, which may be null. If an exception is thrown, the
	 * initial object is returned.
	 */
	public DownloadCommonResponse startDownload(String url,boolean isUrl){
		DownloadCommonResponse response = new DownloadCommonResponse();
		StartDownloadRequestParams params = new StartDownloadRequestParams();
		if(isUrl){
			params.setUrl(url);
			params.setSavepath("");
		}else{
			params.setTorrentName(url);
			params.setSavepath("");
		}
		StartDownloadRequest request = new StartDownloadRequest("BTServer.startDownload",params);
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			response = gson.fromJson(Utils.byteArray2String(returnData),DownloadCommonResponse.class);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Returns the parsed BTServer.getUserConfig reply, or null, leaving the result flag to the
	 * caller. An empty DownloadCommonParams is still sent.
	 */
	public ConfigResponse getUserConfig() {
		ConfigResponse response = null;
		DownloadCommonRequest request = new DownloadCommonRequest("BTServer.getUserConfig", new DownloadCommonParams());
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "error:"+INetSDK.GetLastError());
			LogUtil.d(GetDataManager.class, "getUserConfig return:"+Utils.byteArray2String(returnData));
			response = gson.fromJson(Utils.byteArray2String(returnData),ConfigResponse.class);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
	
	public boolean deleteDownload(int id,boolean isDeleteFile){
		boolean result = false;
		DownloadCommonParams params = new DownloadCommonParams();
		params.setId(id);
		// isDeleteFile is sent twice: as action 1 or 0 here, and as the deletefile flag below.
		if(isDeleteFile){
			params.setAction(1);
		}else{
			params.setAction(0);
		}
		params.setDeletefile(isDeleteFile);
		DownloadCommonRequest request = new DownloadCommonRequest("BTServer.deleteDownload", params);
		String requestStr = gson.toJson(request);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			// Returns the result flag, or false when nothing parses.
			DownloadCommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),DownloadCommonResponse.class);
			if(response != null){
				result = response.result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The privacy-space methods return the whole CommonResponse so callers can inspect result and
	 * error themselves; null means no reply parsed.
	 */
	public CommonResponse privacySpaceAccess() {
		CommonRequest commonRequest = new CommonRequest("NASFilePrivacySpace.access", null);
		String requestStr = gson.toJson(commonRequest);
		LogUtil.d(GetDataManager.class, "requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "privacySpaceAccess return:"+Utils.byteArray2String(returnData));
			CommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonResponse.class);
			if(response != null){
				return response;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public CommonResponse privacySpaceAuthenticate(String strPassWd) {
		CommonRequestParams params = new CommonRequestParams();
		params.setPassword(strPassWd);
		CommonRequest commonRequest = new CommonRequest("NASFilePrivacySpace.authenticate", params);
		String requestStr = gson.toJson(commonRequest);
		// The password is in the request, so only the method name is logged. The reply text is
		// still logged, under the privacySpaceAccess label.
		LogUtil.d(GetDataManager.class, "requestStr: NASFilePrivacySpace.authenticate");
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "privacySpaceAccess return:"+Utils.byteArray2String(returnData));
			CommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonResponse.class);
			if(response != null){
				return response;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public CommonResponse privacySpaceSetUserAuthInfo(String strPassWd) {
		SetUserAuthInfoRequestParams params = new SetUserAuthInfoRequestParams();
		params.setPassword(strPassWd);
		// The password hint is always the fixed text "unknow". The request JSON holds the
		// password, so only the method name and the reply are logged.
		params.setPasswordHint("unknow");
		SetUserAuthInfoRequest commonRequest = new SetUserAuthInfoRequest("NASFilePrivacySpace.setUserAuthInfo", params);
		String requestStr = gson.toJson(commonRequest);
		LogUtil.d(GetDataManager.class, "privacySpaceSetUserAuthInfo: NASFilePrivacySpace.setUserAuthInfo");
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "privacySpaceSetUserAuthInfo return:"+Utils.byteArray2String(returnData));
			CommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonResponse.class);
			if(response != null){
				return response;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Sets the privacy-space auth type for user. This request holds no password, so it is logged
	 * in full.
	 */
	public CommonResponse privacySpacesSetAuthType(String user, int type) {
		CommonRequestParams params = new CommonRequestParams();
		params.setUser(user);
		params.setType(type);
		CommonRequest commonRequest = new CommonRequest("NASFilePrivacySpace.setAuthType", params);
		String requestStr = gson.toJson(commonRequest);
		LogUtil.d(GetDataManager.class, "privacySpacesSetAuthType requestStr:" + requestStr);
		byte[] returnData = new byte[1024 * 1024];
		try {
			if(LoginManager.getInstance().getDmssLoginHandle() != null){
				INetSDK.TransmitInfoForWeb(LoginManager.getInstance().getDmssLoginHandle().handle,
						requestStr.getBytes("UTF-8"), returnData, TIME_DELAY);
			}
			LogUtil.d(GetDataManager.class, "privacySpacesSetAuthType return:"+Utils.byteArray2String(returnData));
			CommonResponse response = gson.fromJson(Utils.byteArray2String(returnData),CommonResponse.class);
			if(response != null){
				return response;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
