/*
 * Holds the app's shared constants and process-wide mutable state as static fields of one class.
 * Final fields fix the database name and version, configuration key names, server action paths and
 * action names. Non-final fields act as global variables that screens read and write directly:
 * server addresses, user identity, query result lists and paging counters, survey and locate
 * targets, and attribute-form data. There are no accessors or reset methods, so each field keeps
 * whatever its last writer stored until the process ends or other code overwrites it.
 */
package gxlu.mobi.comm;

import android.view.View;

import gxlu.mobi.act.QueryResource_Act;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Consts {
	/**
	 * Version number and file name of the local database; renaming the file would leave existing
	 * stored data under the old name.
	 */
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "ngmobi.db";
	// 查看地图调用类型
	public final static String INVOKER_TQ = "TQ";
	/**
	 * These start at empty or zero and are plain mutable statics, so comparing localVersion with
	 * serverVersion only means something after both have been filled in.
	 */
	public static String localVersionName = "";
	public static int localVersion = 0;
	public static int serverVersion = 0;
	public static boolean needUpdateDic = false;
	
	
	/*************描述：程序相关信息*********************/
	public final static String APP_NAME = "mobicollect" ;
	/*************描述：系统配置关键字******************/
	public static final String KEY_SRVIP = "SRVIP";
	/**
	 * Configuration key names, kept final so every reader and writer uses the identical spelling
	 * for an entry.
	 */
	public static final String KEY_SAVEPATH="SAVEPATH";
	public static final String KEY_MAPSRVIP = "MAPSRVIP";
	public static final String KEY_BIZMAPSRVIP = "BIZMAPSRVIP";
	/**
	 * Relative folder path ending in a slash, so a file name can be appended directly.
	 */
	public static String downloadDir = "mobicollect/download/";
	public static Boolean saveInPhone = true;
	public static String sdcardPath = "";
	public static String maplocalTiles = "/servicename/Layers";
	//平台连接信息
	public static String domainCode = "";
	public static String srvIP = "";
	public static String srvMapIP = "" ;
	public static String srvBizMapIP = "" ;
	public static String srvMsgSendIP = "" ;
	public static long messageWaitT = 0;
	public static double messageValidT = 0;
	public static String userDomainCode = "all";
	public static String userDomainName = "省公司";
	public static String userName = ""; 
	public static String userLoginName = ""; 
	/*************描述：分隔符******************/
	public static String dSep = ";";
	public static String vSep = "-";
	/******************描述：页面spinner对应关键字******************************/
	public static String key_spnQSrcType = "key_spnQSrcType";
	public static String     key_spnDomain = "key_spnDomain";
	public static String key_spnQSrcStatus= "key_spnQSrcStatus";
	
	/*************描述：系统配置缓存视图******************/
	public static Map<String,Object> mParams = new HashMap<String, Object>(); 
	/*************描述：查询资源List******************/
	public static List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>(); 
	/**
	 * These lists are created empty when the class loads, so callers can iterate them without a
	 * null check, unlike survey_result below.
	 */
	public static List<Map<String,Object>> queryData=new ArrayList<Map<String,Object>>();
	public static   List<Map<String,Object>> subQueryData=new ArrayList<Map<String,Object>>();
	public static int startrow = 0;
	public static int count = 0;
	public static int countAll = 0;
	/**
	 * Page size of 20 rows; startrow, count and countAll next to it start at zero.
	 */
	public static int countPerPage = 20;
	/*************描述：图层比例尺******************/
	public static Map<String,Double> mScales = new HashMap<String,Double>();
	/*************描述：图层定位******************/
	public static boolean needLocateWarn = true;
	/**
	 * The value is above the int maximum of 2147483647, so it needs the long type and the L suffix
	 * to compile.
	 */
	public static long MODULEID = 3844454196L;
	/**
	 * Locate target: both ids start at -1 and locEntityIsPoint starts at true until code assigns a
	 * target.
	 */
	public static int locLayerId = -1;
	public static long locEntityid = -1;
	public static boolean locEntityIsPoint = true;
	/*************描述：周边调查相关信息******************/
	public static int surver_radius = 200;
	public static double survey_geox = 0;
	public static double survey_geoy = 0;
	public static String survey_tableName = "";
	public static long   survey_entityId = -1;
	public static String survey_entityName = "";
	/**
	 * survey_result starts as null rather than an empty list, so readers must check for null
	 * before iterating.
	 */
	public static boolean survey_showAll = true;
	/*************描述：周边查询结果集******************/
	public static List<Map<String,Object>> survey_result = null;
	

	/*************描述：属性采集页面数据List******************/
	public static List<Map<String,Object>> attributeDataList = new ArrayList<Map<String, Object>>(); 
	/**
	 * attributeData starts null, while the lists around it start empty.
	 */
	public static Map<String, Object> attributeData=null;
	public static List<View> groupViews = new ArrayList<View>();
	public static boolean needRefresh = false;
	/*************主界面TAB控制******************/
	public static String tabTag = "tab01";
	//取点单条信息
	public static Map<String, Object> pointData = new HashMap<String, Object>();
	public static String pointQueryTime = "";
	public static int pointTimeQueryMode = 0;
	
	//记录外部调用，主要是地图Item的点击  默认false
	public static boolean comeFromIFC= false;
	//记录调用者
	public static String invoker = "";
	//是否来自离线数据临时表，默认false
	public static boolean fromTempTable=false;
	//项目基础数据地址
	public static  final String getSrvVersion = "/android/getVersion_DictAct.action";
	/**
	 * Server action paths. From here on, every path ends with '?' so that a query string can be
	 * appended. The exception is downUrl, which already carries its own query with a $fileName
	 * token.
	 */
	public static  final String getDescByValueDictAct="/android/getDescByValue_DictAct.action?";
	public static  final String getSubSpnItemsDictAct="/android/getSubSpnItems_DictAct.action?";
	public static  final String getValueByDescDictAct="/android/getValueByDesc_DictAct.action?";
	public static  final String downUrl = "/download.action?fileName=$fileName";
	
	public static  final String loginInEPlatForm_LoginAct= "/android/loginInEPlatForm_LoginAct.action?";
	public static  final String queryCountLoad_LoginAct="/android/queryCountLoad_LoginAct.action?";
	public static  final String getUserPermission_LoginAct="/android/getUserPermission_LoginAct.action?";
	public static  final String sendCheckNum_LoginAct = "/android/sendCheckNum_LoginAct.action?"; 
	public static  final String loginForPwd_LoginAct = "/android/loginForPwd_LoginAct.action?"; 
	
	public static  final String getDangerPointsStatistics_SecuritySrcAct = "/android/getDangerPointsStatistics_SecuritySrcAct.action?";
	public static  final String getBreakPointsStatistics_SecuritySrcAct = "/android/getBreakPointsStatistics_SecuritySrcAct.action?";
	
	public static  final String getBreakPoints_SecuritySrcAct = "/android/getBreakPoints_SecuritySrcAct.action?";
	public static  final String getDangerPoints_SecuritySrcAct="/android/getDangerPoints_SecuritySrcAct.action?";
	
	
	public static  final String getBreakPointDetail_SecuritySrcAct = "/android/getBreakPointDetail_SecuritySrcAct.action?";
	public static  final String getDangerPointDetail_SecuritySrcAct="/android/getDangerPointDetail_SecuritySrcAct.action?";
	
	public static  final String submitFaultLog_FaultSrcAct = "/android/submitFaultLog_FaultSrcAct?";

	public static  final String getResourceList_ReSrcAct = "/android/getResourceList_ReSrcAct.action?";
	public static  final String getDataList_ReSrcAct = "/android/getDataList_ReSrcAct.action?";
	public static  final String insertLoadlogs_ReSrcAct = "/android/insertLoadlogs_ReSrcAct.action?";
	public static  final String updatePwd_ReSrcAct = "/android/updatePwd_ReSrcAct.action?";
	public static  final String resourceSurvey_ReSrcAct = "/android/resourceSurvey_ReSrcAct.action?";
	
	public static  final String cableStatistics_ReSrcAct = "/android/cableStatistics_ReSrcAct.action?";
	public static  final String getSiteByGroupId_ReSrcAct = "/android/getSiteByGroupId_ReSrcAct.action?";
	public static  final String getSiteResourceList_ReSrcAct = "/android/getSiteResourceList_ReSrcAct.action?";
	public static  final String getHost_ResSrcAct = "/android/getHost_ReSrcAct.action?";
	
	public static  final String resourceAdd_ReSrcAct = "/android/resourceAdd_ReSrcAct.action?";
	public static  final String resourceDelete_ReSrcAct = "/android/resourceDelete_ReSrcAct.action?";
	public static  final String resourceDetail_ReSrcAct = "/android/resourceDetail_ReSrcAct.action?";
	public static  final String resourceForceDel_ReSrcAct = "/android/resourceForceDel_ReSrcAct.action?";
	public static  final String resourceLock_ResSrcAct = "/android/resourceLock_ReSrcAct.action?";
	public static  final String resourcePositionUpdate_ReSrcAct = "/android/resourcePositionUpdate_ReSrcAct.action?";
	
	public static  final String resourceUpdate_ReSrcAct = "/android/resourceUpdate_ReSrcAct.action?";
	public static  final String lockGisoperator_ReSrcAct = "/android/lockGisoperator_ReSrcAct.action?";
	public static  final String checkName_ResSrcAct = "/android/checkName_ReSrcAct.action?";
	public static  final String insertCheckNum_ReSrcAct = "/android/insertCheckNum_ReSrcAct.action?";
	
	/**
	 * Static reference to a QueryResource_Act instance; it stays reachable for the life of the
	 * process unless it is set back to null.
	 */
	public static QueryResource_Act _this=null;
	
	/**
	 * Action identifier strings; each value is distinct from the others, so one action can't be
	 * mistaken for another.
	 */
	public static final String LOCATE_ACTION = "LOCATE";                //定位
	
	public static final String SURVEY_ACTION = "SURVEY";                //周边调查
	//地图调查
	public static final String MAP_SURVEY_ACTION = "MAP_SURVEY";   
	                                                                  
	public static final String SURVEY_RESULT_ACTION = "SURVEY_RESULT";  //调查结果

	public static  final String CLOSE_ACTION = "QUIT";  //退出  
	
	public static  final String CLEAR_QUERY_ACTION = "CLEAR_QUERY";  //清除查询结果
	
	public static  final String CLEAR_SURVEY_ACTION = "CLEAR_SURVEY";  //清除周边调查
	
	public static  final String DRAG_LOCK_ACTION = "DRAG_LOCK";
	//接入与质量管控模块
	public static  final String BREAK_POINT_ACTION = "BREAK_POINT";  //断点
	public static  final String DANGER_POINT_ACTION = "DANGER_POINT";  //隐患点
	
	//继续待办
	public static boolean jikeView = false;
	
	//记录资源主机信息
	public static String hostName = "";
	public static String hostId = "";
	public static String hostType = "";
}
