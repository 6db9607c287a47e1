/*
 * Wraps the HTTP endpoints the gate app calls behind one process-wide singleton. Each method
 * builds a URL, fills OkGo parameters, converts the JSON body and returns an RxJava Observable
 * that runs the request on the io scheduler and delivers on the Android main thread. The .do
 * endpoints under HostHelper.getHead() are multipart POSTs that carry the stored user's username
 * and password through getCommonParams. Most other endpoints go to HostHelper.getCdnHost() and
 * take the school id or CMDB id from PreferenceManager. The stored user is the only mutable state:
 * login() returns a UserModel without keeping it, so a caller must pass it to setCurrentUser
 * before the .do gate calls, or those calls go out without credentials. Many methods map the
 * LslResponse envelope down to its data, or a list inside it, so a missing data field reaches the
 * subscriber as an error rather than as a null item.
 */
package com.welnoto.gate;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.FileConvert;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okrx2.adapter.ObservableBody;
import com.welnoto.gate.model.ActionModel;
import com.welnoto.gate.model.AddCardModel;
import com.welnoto.gate.model.CameraList;
import com.welnoto.gate.model.CameraModel;
import com.welnoto.gate.model.CardModel;
import com.welnoto.gate.model.CheckUserPermissionModel;
import com.welnoto.gate.model.ClassListModel;
import com.welnoto.gate.model.ClassModel;
import com.welnoto.gate.model.GateInfoModel;
import com.welnoto.gate.model.LeaveInfo;
import com.welnoto.gate.model.Schoolinfo;
import com.welnoto.gate.model.SecurityCardApiModel;
import com.welnoto.gate.model.SecurityCardModel;
import com.welnoto.gate.model.StudentListModel;
import com.welnoto.gate.model.TeacherListModel;
import com.welnoto.gate.model.TeacherModel;
import com.welnoto.gate.model.TunnelModel;
import com.welnoto.gate.model.UploadFileModel;
import com.welnoto.gate.model.UserInfoModel;
import com.welnoto.gate.model.UserModel;
import com.welnoto.gate.model.VisitorModel;
import com.welnoto.gate.model.VisitorRecordListModel;
import com.welnoto.gate.model.VisitorRecordModel;
import com.welnoto.gate.net.JsonConvert;
import com.welnoto.gate.net.LslResponse;
import com.welnoto.gate.util.HostHelper;
import com.welnoto.gate.util.SyslogUtil;
import com.welnoto.gate.util.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import net.ischool.isus.preference.PreferenceManager;

import org.json.JSONObject;

public class AppService {

    /**
     * Tag for the logcat lines that some methods write alongside their SyslogUtil entries.
     */
    private static final String TAG = "AppService";

    /**
     * Created lazily by getInstance. resetInstance clears it, so the next getInstance builds a
     * fresh object with no stored user.
     */
    private static AppService mInstance = null;

    /**
     * User whose username and passwd getCommonParams copies into each getHead() request. While it
     * is null, isLogined reports false and those requests carry no credential fields.
     */
    private UserModel mCurrentUser;

    private String ip,sid,num;

    /**
     * Private so that instances come only from getInstance.
     */
    private AppService() {

    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and build separate
     * instances. The first call creates the object, and every later call returns that same object
     * until resetInstance runs.
     */
    public synchronized static AppService getInstance() {
        if (mInstance == null) {
            return (mInstance = new AppService());
        }
        return mInstance;
    }

    /**
     * Drops the singleton and, with it, the stored user. References obtained earlier keep working,
     * but they are no longer the object that getInstance hands out.
     */
    public static void resetInstance() {
        mInstance = null;
    }

    /**
     * Becomes true only after setCurrentUser has stored a non-null user. Calling login() on its
     * own does not change it.
     */
    public boolean isLogined() {
        return mCurrentUser != null;
    }

    public UserModel getCurrentUser() {
        return mCurrentUser;
    }

    /**
     * Passing null works as a logout: isLogined turns false and getCommonParams stops adding
     * username and password.
     */
    public void setCurrentUser(UserModel user) {
        this.mCurrentUser = user;
    }

    /**
     * Heartbeat POST to the CDN host, carrying the device token read from PreferenceManager. The
     * Void payload means the caller gets only the envelope, so any success check must read the
     * envelope's own fields.
     */
    public Observable<LslResponse<Void>> pong() {
        String url = HostHelper.getCdnHost() + "/eqptapi/pong";
        HttpParams params = new HttpParams();
        params.put("token",PreferenceManager.Companion.getInstance().getToken());
        // As in every method here, nothing is sent until the returned Observable is subscribed.
        // The work runs on Schedulers.io() and results arrive on the main thread, so subscribers
        // can update views directly.
        return OkGo.<LslResponse<Void>>post(url)
                .params(params)
                .converter(new JsonConvert<LslResponse<Void>>(){})
                .adapt(new ObservableBody<LslResponse<Void>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Streams the GET body into dstFile, giving FileConvert the parent folder and the file name
     * separately, and emits the written File. The url is used exactly as given, with no host
     * prefix added.
     */
    public Observable<File> downloadFile(String url, File dstFile) {
        return OkGo.<File>get(url)
                .converter(new FileConvert(dstFile.getParent(), dstFile.getName()))
                .adapt(new ObservableBody<File>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Posts the username and password set below to the getHead() login endpoint and emits the
     * UserModel from the reply. The result is not stored here, so the caller must hand it to
     * setCurrentUser before getCommonParams can add credentials to later getHead() calls.
     */
    public Observable<UserModel> login() {
        SyslogUtil.logI("开始调用登录接口...");
        String url = HostHelper.getHead() + "/loginproc.do";
        HttpParams params = new HttpParams();
        params.put("username", "admin1");
        params.put("password", "PASSWORD_PLACEHOLDER");
        // A multipart form plus an empty Expect header is the request shape every getHead()
        // endpoint in this class uses. A new .do call should copy both settings to match.
        return OkGo.<LslResponse<UserModel>>post(url)
                .params(params)
                .isMultipart(true)                  // 强制使用 multipart/form-data 表单上传
                .headers("Expect", "")
                .converter(new JsonConvert<LslResponse<UserModel>>() {
                })
                .adapt(new ObservableBody<LslResponse<UserModel>>())
                .map(new Function<LslResponse<UserModel>, UserModel>() {
                    @Override
                    public UserModel apply(@NonNull LslResponse<UserModel> userModelLslResponse) throws Exception {

                        // If the envelope has no data, returning null here makes RxJava 2's map
                        // signal a NullPointerException to onError instead of emitting an item.
                        return userModelLslResponse.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Builds fresh params for each getHead() call. It holds username and passwd from the stored
     * user, or nothing when no user is set; in that case the server receives only the
     * endpoint-specific fields added afterwards.
     */
    private HttpParams getCommonParams() {
        HttpParams params = new HttpParams();
        if (mCurrentUser != null) {
            params.put("username", mCurrentUser.username);
            params.put("password", mCurrentUser.passwd);
        }
        return params;
    }

    /**
     * 获取所有闸机状态的接口
     * @return
     */
    public Observable<List<GateInfoModel.GateInfoItem>> getAllGateInfo() {

        String url = HostHelper.getHead() + "/getAllGateInfo.do";

        // The CMDB id and school id are read from saved preferences rather than from arguments.
        // The query therefore covers whichever device record and school are configured on this
        // device.
        String cmdbid=PreferenceManager.Companion.getInstance().getCMDB();
        String SId=PreferenceManager.Companion.getInstance().getSchoolId();

        SyslogUtil.logI("用户调用了获取所有闸机状态接口,url为："+url+
                "cmdb_id为："+cmdbid+
                "sid为："+SId);

        // Credentials go in first, then cmdb_id and sid are added to the same params object.
        HttpParams params = getCommonParams();
        params.put("cmdb_id",cmdbid);
        params.put("sid",SId);

        return OkGo.<LslResponse<GateInfoModel>>post(url)
                .params(params)
                .isMultipart(true)
                .headers("Expect", "")
                .converter(new JsonConvert<LslResponse<GateInfoModel>>() {
                })
                .adapt(new ObservableBody<LslResponse<GateInfoModel>>())
                .map(new Function<LslResponse<GateInfoModel>, List<GateInfoModel.GateInfoItem>>() {
                    @Override
                    public List<GateInfoModel.GateInfoItem> apply(@NonNull LslResponse<GateInfoModel> gateModelResponse) throws Exception {
                        // Unwraps data.items. A response without data throws here, and the
                        // exception reaches the subscriber as onError.
                        return gateModelResponse.data.items;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置指定闸机状态的接口
     * @param gate_id
     * @param status
     * @return
     */
    public Observable<LslResponse<String>> setGateStatus(long gate_id,int status) {

        String url = HostHelper.getHead() + "/setGateStatus.do";

        SyslogUtil.logI("用户调用了获取设置闸机状态接口,url为："+url+"闸机id："+gate_id+",status："+status);
        Log.e(TAG, "用户调用了获取设置闸机状态接口,url为："+url+"闸机id："+gate_id+",status："+status);
        // Gate id and status are forwarded unchanged under the keys id and status, together with
        // the stored credentials.
        HttpParams params = getCommonParams();
        params.put("id",gate_id);
        params.put("status",status);
        // The envelope is returned unmapped, so callers read the outcome from LslResponse
        // themselves.
        return OkGo.<LslResponse<String>>post(url)
                .params(params)
                .isMultipart(true)
                .headers("Expect", "")
                .converter(new JsonConvert<LslResponse<String>>() {
                })
                .adapt(new ObservableBody<LslResponse<String>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置单次打开闸机接口
     * @param id
     * @param dir
     * @return
     */
    public Observable<LslResponse<String>> openGateOnce(long id,int dir) {

        String url = HostHelper.getHead() + "/openGateOnce.do";

        SyslogUtil.logI("用户调用了单次打开闸机接口,url为："+url+"闸机id："+id+"dir："+dir);

        // id and dir are forwarded unchanged. As with setGateStatus, the caller receives the whole
        // envelope.
        HttpParams params = getCommonParams();
        params.put("id",id);
        params.put("dir",dir);
        return OkGo.<LslResponse<String>>post(url)
                .params(params)
                .isMultipart(true)
                .headers("Expect", "")
                .converter(new JsonConvert<LslResponse<String>>() {
                })
                .adapt(new ObservableBody<LslResponse<String>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置所有闸机状态接口
     * @param cmdb_id
     * @param sid
     * @param status
     * @return
     */
    public Observable<LslResponse<String>> setAllGateStatus(int cmdb_id,long sid,int status) {

        String url = HostHelper.getHead() + "/setAllGateStatus.do";

        // Unlike getAllGateInfo, cmdb_id and sid come from the caller rather than from
        // preferences, so the caller decides which device record and school the status change
        // addresses.
        HttpParams params = getCommonParams();
        params.put("cmdb_id",cmdb_id);
        params.put("sid",sid);
        params.put("status",status);
        return OkGo.<LslResponse<String>>post(url)
                .params(params)
                .isMultipart(true)
                .headers("Expect", "")
                .converter(new JsonConvert<LslResponse<String>>() {
                })
                .adapt(new ObservableBody<LslResponse<String>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取用户出校门接口
     * @param uid 用户ID
     * @return
     */
    public Observable<List<ActionModel.ActionItem>> getUserTrack(long uid) {

        // uid is concatenated into the query string, so this GET carries it in the URL instead of
        // passing it through OkGo params.
        String url = HostHelper.getCdnHost() + "/cdn/user/track?uid=" + uid;

        SyslogUtil.logI("用户调用了获取学生出校门信息接口,url为："+url);

        return OkGo.<LslResponse<ActionModel>>get(url)
                .converter(new JsonConvert<LslResponse<ActionModel>>() {
                })
                .adapt(new ObservableBody<LslResponse<ActionModel>>())
                .map(new Function<LslResponse<ActionModel>, List<ActionModel.ActionItem>>() {
                    @Override
                    public List<ActionModel.ActionItem> apply(@NonNull LslResponse<ActionModel> actionResponse) throws Exception {
                        // Logs the parsed envelope, then returns data.list. A missing data field
                        // throws and ends the stream with onError.
                        SyslogUtil.logI("解析出用户出校门的数据！" + actionResponse.toString());
                        return actionResponse.data.list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取用户信息接口
     * @param uid
     * @return
     */
    public Observable<UserInfoModel> getUserInfo(long uid) {

        // Same URL-embedded uid pattern as getUserTrack, against the user lookup path.
        String url = HostHelper.getCdnHost() + "/cdn/user/get?uid=" + uid;

        SyslogUtil.logI("用户调用了获取用户信息接口,url为："+url);

        return OkGo.<LslResponse<UserInfoModel>>get(url)
                .converter(new JsonConvert<LslResponse<UserInfoModel>>() {
                })
                .adapt(new ObservableBody<LslResponse<UserInfoModel>>())
                .map(new Function<LslResponse<UserInfoModel>, UserInfoModel>() {
                    @Override
                    public UserInfoModel apply(LslResponse<UserInfoModel> userInfoModelLslResponse) throws Exception {
                        SyslogUtil.logI("解析出用户信息！" + userInfoModelLslResponse.toString());
                        // Returns data as is. Null data makes map fail with a
                        // NullPointerException, which is delivered to onError.
                        return userInfoModelLslResponse.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 判断用户是否有权限出校门
     * @param uid
     * @param direct
     * @return
     */
    public Observable<CheckUserPermissionModel> checkUserPermission(long uid, String direct) {

        // uid and direct are both concatenated into the query. direct is inserted exactly as
        // given, without URL encoding.
        String url = HostHelper.getCdnHost() + "/sgrid/legacy/checkUserPermission?uid=" + uid + "&direct=" + direct;

        SyslogUtil.logI("用户调用了是否有权限出校门接口,url为："+url);

        return OkGo.<LslResponse<CheckUserPermissionModel>>get(url)
                .converter(new JsonConvert<LslResponse<CheckUserPermissionModel>>() {
                })
                .adapt(new ObservableBody<LslResponse<CheckUserPermissionModel>>())
                .map(new Function<LslResponse<CheckUserPermissionModel>, CheckUserPermissionModel>() {
                    @Override
                    public CheckUserPermissionModel apply(@NonNull LslResponse<CheckUserPermissionModel> checkUserPermissionModelLslResponse) throws Exception {
                        SyslogUtil.logI("解析「用户是否有权限出校门」信息！" + checkUserPermissionModelLslResponse.toString());
                        // Emits only the data part of the envelope. Null data ends the stream with
                        // onError rather than emitting null.
                        return checkUserPermissionModelLslResponse.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取用户uid的接口
     * @param cardnum
     * @return
     */
    public Observable<CardModel> getUidByCard(String cardnum) {

        String url = HostHelper.getCdnHost() + "/cdn/user/searchCardnum";

        SyslogUtil.logI("用户通过卡号获取UID，Url:" + url + ",卡号：" + cardnum);

        // On a GET, OkGo appends cardnum to the query string. The card number is therefore sent as
        // a URL parameter, not in a body.
        return OkGo.<LslResponse<CardModel>>get(url)
                .params("cardnum", cardnum)
                .converter(new JsonConvert<LslResponse<CardModel>>() {})
                .adapt(new ObservableBody<LslResponse<CardModel>>())
                .map(new Function<LslResponse<CardModel>, CardModel>() {
                    @Override
                    public CardModel apply(@NonNull LslResponse<CardModel> uidModelLslResponse) throws Exception {
                        return uidModelLslResponse.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 保安登录闸机接口
     * @param card_code
     * @return
     */
    public Observable<SecurityCardModel> checkSecurityCard(String card_code) {

        String url=HostHelper.getCdnHost()+"/cdn/user/securityCardnum";

        SyslogUtil.logI("调用保安登录闸机接口："+url+",卡号为："+card_code);

        // Calls the same endpoint with the same parameter as checkSecurityCardNew. This variant
        // lets JsonConvert parse the envelope straight into LslResponse<SecurityCardModel>.
        return OkGo.<LslResponse<SecurityCardModel>>get(url)
                .params("cardnum", card_code)
                .converter(new JsonConvert<LslResponse<SecurityCardModel>>() {})
                .adapt(new ObservableBody<LslResponse<SecurityCardModel>>())
                .map(new Function<LslResponse<SecurityCardModel>, SecurityCardModel>() {
                    @Override
                    public SecurityCardModel apply(@NonNull LslResponse<SecurityCardModel> securityCardModelLslResponse) throws Exception {
                        return securityCardModelLslResponse.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 保安登录闸机接口New
     * @param card_code
     * @return
     */
    public Observable<SecurityCardModel> checkSecurityCardNew(String card_code) {

        String url=HostHelper.getCdnHost()+"/cdn/user/securityCardnum";

        SyslogUtil.logI("调用保安登录闸机接口："+url+",卡号为："+card_code);

        // Reads the body as a plain string so it can be logged verbatim before any parsing
        // happens.
        return OkGo.<String>get(url)
                .params("cardnum", card_code)
                .converter(new StringConvert())
                .adapt(new ObservableBody<String>())
                .map(new Function<String, SecurityCardModel>() {
                    @Override
                    public SecurityCardModel apply(@NonNull String response) throws Exception {
                        SyslogUtil.logI("保安登录接口返回：" + response);
                        Log.e(TAG, "apply: 保安登录接口返回："+response );
                        // Gson binds the raw text to SecurityCardApiModel, and only its data field
                        // is emitted. A parse failure becomes onError on the stream.
                        return new Gson().fromJson(response,SecurityCardApiModel.class).data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取学校班级列表的接口
     * @param sid 学校的ID
     * @return
     */
    public Observable<List<ClassModel>> getSchoolClassList(String sid) {

        // sid is taken as a String and concatenated into the URL as given.
        String url=HostHelper.getCdnHost()+"/api_group/getSchoolClassList?sid=" + sid;

        SyslogUtil.logI("用户调用了获取学校班级接口,url 为："+url);

        return OkGo.<LslResponse<ClassListModel>>get(url)
                .converter(new JsonConvert<LslResponse<ClassListModel>>() {
                })
                .adapt(new ObservableBody<LslResponse<ClassListModel>>())
                .map(new Function<LslResponse<ClassListModel>, List<ClassModel>>() {
                    @Override
                    public List<ClassModel> apply(@NonNull LslResponse<ClassListModel> classListModelLslResponse) throws Exception {
                        Log.e(TAG, "apply: 学校班级列表："+classListModelLslResponse);
                        // Logs the whole envelope to logcat, then returns data.list.
                        return classListModelLslResponse.data.list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取指定班级ID下的学生消信息的接口
     * @param group_id 班级ID
     * @return
     */
    public Observable<List<StudentListModel.StudentModel>> getClassStudentListInfo(long group_id) {

        // The class id goes into the groupId query parameter.
        String url=HostHelper.getCdnHost()+"/mapi_user/getClassChildInfoList?groupId=" + group_id;

        SyslogUtil.logI("用户调用了获取指定班级学生列表接口,url 为："+url);

        return OkGo.<LslResponse<StudentListModel>>get(url)
                .converter(new JsonConvert<LslResponse<StudentListModel>>() {
                })
                .adapt(new ObservableBody<LslResponse<StudentListModel>>())
                .map(new Function<LslResponse<StudentListModel>, List<StudentListModel.StudentModel>>() {
                    @Override
                    public List<StudentListModel.StudentModel> apply(@NonNull LslResponse<StudentListModel> studentListModelLslResponse) throws Exception {
                        // A response without data throws here, and the exception reaches the
                        // subscriber as onError.
                        return studentListModelLslResponse.data.list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 推送学生人脸识别图片的接口
     * @param uid
     * @param schoolcode
     * @param action_type
     * @param pic
     * @param cmdb_id
     * @param long_attr
     * @return
     */
    public Observable<LslResponse<String>> postActions(long uid,String schoolcode,
                                                       int action_type,File pic,String cmdb_id,long long_attr) {

        String postUrl=HostHelper.getCdnHost()+"/api_actions/setActions";

        SyslogUtil.logI("用户调用了推送学生人脸识别图片,url 为："+postUrl);

        // The schoolcode argument is sent under the key sid and action_type under the key type.
        // Because Filedata is a file part, OkGo sends the body as multipart.
        HttpParams params=new HttpParams();
        params.put("uid",uid);
        params.put("sid",schoolcode);
        params.put("type",action_type);
        params.put("Filedata",pic);

        // The envelope is returned as is. Callers check it to learn whether the picture was
        // accepted.
        return OkGo.<LslResponse<String>>post(postUrl)
                .params(params)
                .converter(new JsonConvert<LslResponse<String>>(){})
                .adapt(new ObservableBody<LslResponse<String>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 上传到视频服务器
     * @param targetId  人员ID
     * @param targetType type = 1表示入校，其他表示离校
     * @param filePart 上传图片
     * @param gateId
     * @return
     */
    public Observable<LslResponse> addActionAsync(long targetId,int targetType, long gateId,File filePart) {

        // Posts one capture event for a student: the id, a timestamp, the picture and a direction
        // flag, plus the school and CMDB ids read from preferences.
        String addActionUrl=HostHelper.getCdnHost()+"/ischoolsrv/addActionAsym";

        SyslogUtil.logI("用户调用了视频服务器推送消息,url 为："+addActionUrl);
        SyslogUtil.logI("用户上传数据为：" + "uid:" + targetId);

        HttpParams params = new HttpParams();
        // role is the literal stu, so every event from this method is filed under that role.
        params.put("role", "stu");
        params.put("usercode", targetId);
        // Capture time comes from the device clock at call time, formatted as yyyyMMddHHmmss. A
        // capture at 08:05:02 therefore ends in 080502.
        params.put("pictime", TimeUtil.getNowTime("yyyyMMddHHmmss"));
        params.put("pic", filePart);
        // msgtype sends targetType unchanged, while msgtxt is derived from it. 1 gives the entry
        // text 进校门, and any other value, such as 0 or 2, gives the exit text 出校门.
        params.put("msgtype", targetType);
        params.put("msgtxt", targetType == 1 ? "进校门" : "出校门");
        params.put("schoolcode", PreferenceManager.Companion.getInstance().getSchoolId());
        params.put("cmdbid", PreferenceManager.Companion.getInstance().getCMDB());
        // The parameter dump goes to both syslog and logcat.
        SyslogUtil.logI("推送接口上传参数为："+params.toString());
        Log.e(TAG, "addActionAsync: 推送接口上传参数为："+params.toString() );

        // The raw LslResponse type leaves the payload untyped, so callers can read only the
        // envelope fields.
        return OkGo.<LslResponse>post(addActionUrl)
                .params(params)
                .converter(new JsonConvert<LslResponse>() {})
                .adapt(new ObservableBody<LslResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取教师列表的接口
     * @param page
     * @param size
     * @return
     */
    public Observable<List<TeacherModel>> getSchoolTeacherList(int page, int size){

        // Fetches a paged teacher list for the configured school. page and size are forwarded as
        // query parameters.
        String url=HostHelper.getCdnHost() + "/api_group_member/getSchoolUserList";

        HttpParams params = new HttpParams();
        params.put("sid", PreferenceManager.Companion.getInstance().getSchoolId());
        params.put("page", page);
        params.put("size", size);

        // The body is taken as a string and parsed in two stages, rather than through JsonConvert.
        return OkGo.<String>get(url)
                .params(params)
                .converter(new StringConvert(){})
                .adapt(new ObservableBody<String>())
                .map(new Function<String, List<TeacherModel>>() {
                    @Override
                    public List<TeacherModel> apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                        Log.e(TAG, "apply: "+s );
                        // org.json pulls out the data object, and Gson then binds it to
                        // TeacherListModel to return its list. If data is missing or is not an
                        // object, getJSONObject throws JSONException, which map passes on as
                        // onError.
                        return new Gson().fromJson(new JSONObject(s).getJSONObject("data").toString(),TeacherListModel.class).list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 老师查询访客记录列表接口
     * @param page
     * @param size
     * @return
     */
    public Observable<List<VisitorRecordModel>> getSchoolVisitorList(int page,int size){

        String url=HostHelper.getCdnHost()+"/api_guard/getSchoolVisitorList";

        // Fetches paged visitor records for the configured school, using the same page and size
        // scheme as getSchoolTeacherList.
        HttpParams params=new HttpParams();
        params.put("sid",PreferenceManager.Companion.getInstance().getSchoolId());
        params.put("page", page);
        params.put("size", size);

        return OkGo.<LslResponse<VisitorRecordListModel>>get(url)
                .params(params)
                .converter(new JsonConvert<LslResponse<VisitorRecordListModel>>(){})
                .adapt(new ObservableBody<LslResponse<VisitorRecordListModel>>())
                .map(new Function<LslResponse<VisitorRecordListModel>, List<VisitorRecordModel>>() {
                    @Override
                    public List<VisitorRecordModel> apply(@io.reactivex.annotations.NonNull LslResponse<VisitorRecordListModel> response) throws Exception {
                        // A response without data throws here, and the exception reaches the
                        // subscriber as onError.
                        return response.data.list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * 获取门卫允许访客业务权限接口
     * @return
     */
    public Observable<LslResponse> getGuardVisitorPermit(){

        String url=HostHelper.getCdnHost()+"/api_guard/getGuardVisitorPermit";

        // Sends only the school id. The permission result stays inside the untyped envelope for
        // the caller to inspect.
        return OkGo.<LslResponse>get(url)
                .params("sid",PreferenceManager.Companion.getInstance().getSchoolId())
                .converter(new JsonConvert<LslResponse>(){})
                .adapt(new ObservableBody<LslResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取访客信息的接口
     * @param id
     * @param idNumber
     * @return
     */
    public Observable<LslResponse<VisitorModel>> getVisitorData(long id,String idNumber){

        String url=HostHelper.getCdnHost()+"/api_guard/getVisitorData";

        HttpParams params=new HttpParams();
        params.put("sid",PreferenceManager.Companion.getInstance().getSchoolId());
        // -1 acts as the no-id value and leaves id out of the query. An empty or null idNumber is
        // left out too, so the lookup goes by record id, by ID number, by both, or by school id
        // alone when neither is given.
        if (id!=-1) {
            params.put("id", id);
        }
        if (!TextUtils.isEmpty(idNumber)) {
            params.put("idNumber", idNumber);
        }
        return OkGo.<LslResponse<VisitorModel>>get(url)
                .params(params)
                .converter(new JsonConvert<LslResponse<VisitorModel>>(){})
                .adapt(new ObservableBody<LslResponse<VisitorModel>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 保存老师访客信息的接口
     * @param idNumber
     * @param name
     * @param mobile
     * @param avatar
     * @param tid
     * @param start
     * @param stop
     * @param amount
     * @param desc
     * @return
     */
    public Observable<LslResponse> setVisitorData(String idNumber,String name,String mobile,
                                                         String avatar,long tid,String start,String stop,
                                                         String amount,String desc){

        String url=HostHelper.getCdnHost()+"/api_guard/setVisitorData";

        // All ten fields are put unconditionally. This differs from getVisitorData, which leaves
        // out absent values.
        HttpParams params=new HttpParams();
        params.put("sid",PreferenceManager.Companion.getInstance().getSchoolId());
        params.put("idNumber",idNumber);
        params.put("name",name);
        params.put("mobile",mobile);
        params.put("avatar",avatar);
        params.put("tid",tid);
        params.put("start",start);
        params.put("stop",stop);
        params.put("amount",amount);
        params.put("desc",desc);

        // Sent as a form POST with no file part. The caller receives the untyped envelope.
        return OkGo.<LslResponse>post(url)
                .params(params)
                .converter(new JsonConvert<LslResponse>(){})
                .adapt(new ObservableBody<LslResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 登记老师访客信息上传图片的接口
     * @param image
     * @return
     */
    public Observable<String> uploadVisitorAvatar(File image){

        // Uploads the photo under Filedata together with the school id, then emits only the avatar
        // string from the reply.
        String url=HostHelper.getCdnHost()+"/api_guard/uploadVisitorAvatar";

        HttpParams params=new HttpParams();
        params.put("sid",PreferenceManager.Companion.getInstance().getSchoolId());
        params.put("Filedata",image);

        return OkGo.<LslResponse<UploadFileModel>>post(url)
                .params(params)
                .converter(new JsonConvert<LslResponse<UploadFileModel>>(){})
                .adapt(new ObservableBody<LslResponse<UploadFileModel>>())
                .map(new Function<LslResponse<UploadFileModel>, String>() {
                    @Override
                    public String apply(@io.reactivex.annotations.NonNull LslResponse<UploadFileModel> response) throws Exception {
                        // A response without data throws here, and the exception reaches the
                        // subscriber as onError.
                        return response.data.avatar;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 访客刷身份证接口
     * @param id 身份证号码
     * @param name 字符串名字
     * @param image 图片文件
     * @return
     */
    public Observable<Long> addResidentIdentificationCard(String id,String name,File image){

        String url=HostHelper.getCdnHost()+"/cdn/user/addResidentIdentificationCard";

        // Posts the ID number, name and photo. The image file part makes OkGo send the body as
        // multipart.
        HttpParams params=new HttpParams();
        params.put("id",id);
        params.put("name",name);
        params.put("image",image);

        return OkGo.<LslResponse<AddCardModel>>post(url)
                .params(params)
                .converter(new JsonConvert<LslResponse<AddCardModel>>(){})
                .adapt(new ObservableBody<LslResponse<AddCardModel>>())
                .map(new Function<LslResponse<AddCardModel>, Long>() {
                    @Override
                    public Long apply(LslResponse<AddCardModel> addCardModelLslResponse) throws Exception {
                        // Emits data.uid. A response without data throws here instead of emitting.
                        return addCardModelLslResponse.data.uid;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 门卫拒绝接口
     * @param id
     * @param idNumber
     * @return
     */
    public Observable<LslResponse> refuseVisitorApply(long id, String idNumber) {

        String url=HostHelper.getCdnHost()+"/api_guard/refuseVisitorApply";

        HttpParams params=new HttpParams();
        params.put("sid",PreferenceManager.Companion.getInstance().getSchoolId());
        // Uses the same rule as getVisitorData: an id of -1 and an empty idNumber are left out,
        // and only the school id is always sent.
        if (id!=-1) {
            params.put("id", id);
        }
        if (!TextUtils.isEmpty(idNumber)) {
            params.put("idNumber", idNumber);
        }

        return OkGo.<LslResponse>get(url)
                .params(params)
                .converter(new JsonConvert<LslResponse>(){})
                .adapt(new ObservableBody<LslResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 门卫接受接口
     * @param id
     * @param idNumber
     * @return
     */
    public Observable<LslResponse> allowVisitorDone(long id, String idNumber) {

        String url=HostHelper.getCdnHost()+"/api_guard/allowVisitorDone";

        HttpParams params=new HttpParams();
        params.put("sid",PreferenceManager.Companion.getInstance().getSchoolId());
        // Identical parameter rule to refuseVisitorApply. Only the endpoint differs, so the two
        // calls must not be swapped.
        if (id!=-1) {
            params.put("id", id);
        }
        if (!TextUtils.isEmpty(idNumber)) {
            params.put("idNumber", idNumber);
        }

        return OkGo.<LslResponse>get(url)
                .params(params)
                .converter(new JsonConvert<LslResponse>(){})
                .adapt(new ObservableBody<LslResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取学校信息
     * @return Observable
     */
    public Observable<LslResponse<Schoolinfo>> getSchool() {
        // Sends no parameters and returns the whole envelope, leaving the caller to read data.
        String url = HostHelper.getCdnHost() +
                "/sgrid/cmdb/getSchool";
        return OkGo.<LslResponse<Schoolinfo>>get(url)
                .converter(new JsonConvert<LslResponse<Schoolinfo>>() {})
                .adapt(new ObservableBody<LslResponse<Schoolinfo>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取摄像头列表
     * @return Observable
     */
    public Observable<List<CameraModel>> getCameraList() {
        String url = HostHelper.getCdnHost() +
                "/platform/campusng/equipment/getCameraList";
        // Unwraps the envelope to data.list. Missing data surfaces as onError.
        return OkGo.<LslResponse<CameraList>>get(url)
                .converter(new JsonConvert<LslResponse<CameraList>>() {})
                .adapt(new ObservableBody<LslResponse<CameraList>>())
                .map(new Function<LslResponse<CameraList>, List<CameraModel>>() {
                    @Override
                    public List<CameraModel> apply(LslResponse<CameraList> response) throws Exception {
                        return response.data.list;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取通道列表
     * @return Observable
     */
    public Observable<LslResponse<TunnelModel>> consoleGetTunnels() {
        String url = HostHelper.getCdnHost() +
                "/sgrid/cmdb/consoleGetTunnels";
        // Sends no parameters and returns the envelope with its TunnelModel payload unmapped.
        return OkGo.<LslResponse<TunnelModel>>get(url)
                .converter(new JsonConvert<LslResponse<TunnelModel>>() {})
                .adapt(new ObservableBody<LslResponse<TunnelModel>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 开闸Api
     * @return Observable
     */
    public Observable<LslResponse> openGate(int tunnelId, String direct) {
        String url = HostHelper.getCdnHost() +
                "/sgrid/cmdb/openGate";
        // tunnel_id and direct go as a form POST. changeTunnelDirect sends the same pair to a
        // different path, so mixing the two calls up triggers the wrong gate action.
        HttpParams params = new HttpParams();
        params.put("tunnel_id", tunnelId);
        params.put("direct", direct);
        return OkGo.<LslResponse>post(url)
                .params(params)
                .converter(new JsonConvert<LslResponse>() {})
                .adapt(new ObservableBody<LslResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 方向改变接口
     * @param tunnelId
     * @param direct
     * @return Observable
     */
    public Observable<LslResponse> changeTunnelDirect(int tunnelId, String direct) {
        String url = HostHelper.getCdnHost() +
                "/sgrid/cmdb/changeTunnelDirect";
        // Same two fields as openGate, posted to the direction-change path.
        HttpParams params = new HttpParams();
        params.put("tunnel_id", tunnelId);
        params.put("direct", direct);
        return OkGo.<LslResponse>post(url)
                .params(params)
                .converter(new JsonConvert<LslResponse>() {})
                .adapt(new ObservableBody<LslResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 通行Api
     * @return Observable
     */
    public Observable<LslResponse> tunnel(String action, String tunnelId, String direct,
                                          String cardNum, String deviceId, String userId,
                                          File file) {
        String url = HostHelper.getCdnHost() +
                "/campusng/tunnel";
        // action, tunnelId and direct are put unconditionally. The next four values are added only
        // when present.
        HttpParams params = new HttpParams();
        params.put("action", action);
        params.put("tunnelId", tunnelId);
        params.put("direct", direct);
        // TextUtils.isEmpty treats both null and "" as absent, so an empty card number, device id
        // or user id never reaches the server.
        if (!TextUtils.isEmpty(cardNum)) {
            params.put("cardnum", cardNum);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        // A non-null image turns the whole body into a multipart request. Without one, OkGo sends
        // a plain form post.
        if (file != null) {
            params.put("camera_image", file);
        }
        return OkGo.<LslResponse>post(url)
                .params(params)
                .converter(new JsonConvert<LslResponse>() {})
                .adapt(new ObservableBody<LslResponse>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取用户的 LeaveInfo
     * @return Observable
     */
    public Observable<LeaveInfo> leave(long uid) {
        String url = HostHelper.getCdnHost() +
                "/cdn/user/leave";
        // POSTs the uid and emits only data as LeaveInfo. Null data makes map signal a
        // NullPointerException to onError.
        HttpParams params = new HttpParams();
        params.put("uid", uid);
        return OkGo.<LslResponse<LeaveInfo>>post(url)
                .params(params)
                .converter(new JsonConvert<LslResponse<LeaveInfo>>() {})
                .adapt(new ObservableBody<LslResponse<LeaveInfo>>())
                .map(new Function<LslResponse<LeaveInfo>, LeaveInfo>() {
                    @Override
                    public LeaveInfo apply(LslResponse<LeaveInfo> response) throws Exception {
                        return response.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
