/*
 * Holds the app's shared strings: server endpoint URLs, host prefixes for images and video, key
 * names for request fields and stored settings, and action names. Each endpoint URL is
 * serverAddress with a path appended, so those all follow one base; a few host prefixes and links
 * are written out in full and must be edited on their own. The class has no methods or state
 * beyond these fields. Most fields are static final values built only from literals, so they are
 * compile-time constants that the compiler copies into every class that reads them.
 */
package com.ds.sm;

public class AppApi {

	public static final String uri = "android.resource://com.ds.covestro/2131034113";
	/**
	 * Base for every endpoint below; it ends with "/", so each appended "index.php/..." path joins
	 * without a doubled or missing separator. Because those endpoints are compile-time
	 * concatenations, changing this value means recompiling every class that uses them, not only
	 * this one.
	 */
	public static final String serverAddress = "https://api.sportsapp.example:81/";
	/**
	 * Ends with "/", so sharePicturesURL can append a folder name directly; it is the only field
	 * built from this one.
	 */
	public static final String imageServerAddress = "http://img.sportsapp.example/";
	/**
	 * Evaluates to the image prefix followed by "share/", so a file name appended to it lands
	 * inside that folder.
	 */
	public static final String sharePicturesURL = imageServerAddress + "share/";
	public final static String videoServerAddress = "http://video.sportsapp.example/";
	/**
	 * Written out as a literal rather than as videoServerAddress + "image/", so the two must be
	 * edited together to stay under one host.
	 */
	public final static String videoImageAddress = "http://video.sportsapp.example/image/";

	public static final String pushdeviceId = "";

		/**
		 * Ends with "/" like most endpoints here, but some do not (quickLogin, shareInternal,
		 * clubUser, noticeList and others). Code that appends a further path segment has to check
		 * which form the constant it uses has.
		 */
		public static final String snsUserInfo = serverAddress + "index.php/i/user1/userDetailInfo/";

		public static final String editUserPicture = serverAddress + "index.php/i/user1/editUserPicture/";

		public static final String addpic = "addpic";
		public static final String showPicture = "showp";
	/**
	 * getNoticePush is a bare name, not a URL, while noticePush is a full endpoint; the names look
	 * alike but the values are not interchangeable.
	 */
	public static final String getNoticePush = "getNoticePush";
	public static final String noticePush = serverAddress + "index.php/i/sns1/noticePush/";
	public final static String category_idToken = "category_id";

	/**
	 * From here the bare name strings carry no server prefix. Anything keyed on them sees only the
	 * value, so two constants with equal values refer to the same key whatever their names.
	 */
	public final static String cwid = "cwid";
	public static final String CLICKRECHARGE = "recharge";
	public static final String CLICK_BIND = "click_bind";
	public static final String BIND_WEIXIN = "bind";
	public static final String HIDE_WEIXIN = "hide";
	public static final String RECHARGE_OK = "rok";
	public static final String wechatLogin =  "wechatLogin";
	public static final String shareIdToken = "share_id";
	public static final String totalIdToken = "totalid";
	public static final String totalToken = "total";
	public static final String MYFRIEND = "MyfriendList";
	public static final String SEVENLISTM = "SevenListMine";
	public static final String SEVENLISTA = "SevenListAll";
	public static final String CIRLE = "CIRLEnList";
	public static final String JOINLIST = "JoinList";
	public static final String VIDEODETAIL = "VideoDetail";
	public static final String ClubResh = "ClubResh";
	public static final String language = "language";
	public final static String huolivalueToken = "huolivalue";
	public final static String addDateToken = "add_date";
	/**
	 * Unlike its neighbours, startToken (and limitToken) is not final. It is read at run time
	 * instead of being copied into callers, and any assignment changes the value for every later
	 * reader.
	 */
	public static String startToken = "start";
	public static String limitToken = "limit";

	public static final String USER_ID = "userId";
	public static final String genderToken = "gender";
	public static final String ageToken = "age";
	public static final String birthdayToken = "birthday";
	public static final String heightToken = "height";
	public static final String weightToken = "weight";
	public static final String pictureToken = "picture";
	public static final String interfacekeyToken = "interfacekey";
	public static final String cContact = "contact ";
	/**
	 * Same value as contentToken; the two constants are interchangeable.
	 */
	public static final String cContent = "content";
	public static final String cTempTime = "temptime";
	public static final String company_id = "company_id";
	public static final String company_name = "company_name";
	public static final String phone_number = "phone";
	public static final String real_name = "realname";
	public static final String zipcode = "zipcode";
	public static final String office = "office";
	public static final String office_address = "office_address";


	public static final String vTag = "tag_id";

	public static final String cToken = "c";
	public static final String pre_tuisongToken = "pre_tuisong";
	public static final String user_team = "user_team";
	public static final String pay_account_Token = "pay_account";
	/**
	 * searchToken is also a plain static field, like startToken, so it can be reassigned at run
	 * time.
	 */
	public static String searchToken = "search";

	/**
	 * These key values are not formed alike: the two office keys contain the word Token inside the
	 * value, while the height, weight and birthday keys do not. Use the constant rather than
	 * retyping the string.
	 */
	public static final String heightCurrentItemToken = "heightCurrentItem";

	public static final String officeCurrentItemToken = "officeCurrentItemToken";

	public static final String officeaddressCurrentItemToken = "officeaddressCurrentItemToken";

	public static final String weightCurrentItemToken = "weightCurrentItem";

	public static final String birthdayCurrentItemToken = "birthdayCurrentItem";

	/**
	 * Same host prefix as imageServerAddress, but spelled out rather than built as
	 * imageServerAddress + "user/", so a change to that field does not reach this one.
	 */
	public static final String getUserHeadViewURL = "http://img.sportsapp.example/user/";

	public static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";

	public final static String vType = "type_id";

	/**
	 * quickLogin, sendAccessKey and validAccessKey end without "/", unlike weixinLogin and the
	 * other user1 endpoints below them.
	 */
	public static final String quickLogin = serverAddress + "index.php/i/user1/quickLogin";
	public static final String sendAccessKey = serverAddress + "index.php/i/user1/sendAccessKey";
	public static final String validAccessKey = serverAddress + "index.php/i/user1/validAccessKey";

	public static final String weixinLogin = serverAddress + "index.php/i/user1/weixinLogin/";
	public static final String bindweixin = serverAddress + "index.php/i/user1/bindWeixinAccount/";

	public static final String editUserInfo = serverAddress + "index.php/i/user1/editUserInfo/";
	public static final String officeOrAddress = serverAddress + "index.php/i/user1/officeOrAddress";
	public static final String insertUserData = serverAddress + "index.php/i/user1/addUserOrder/";
	public static final String userChoosePurpose = serverAddress + "index.php/i/user1/userChoosePurpose/";
	public static final String newMines = serverAddress + "index.php/i/user1/userInfo/";
	public static final String userBindCompanyList = serverAddress + "index.php/i/user1/userBindCompanyList/";

	/**
	 * Several endpoints differ only by a short suffix, such as discoveryListC and
	 * discoveryListCircle. Each constant is a separate server path, so pick by the exact value,
	 * not the look of the name.
	 */
	public static final String myDiscoveryTag = serverAddress + "index.php/i/sns1/myDiscoveryTag/";
	public static final String discoveryTagList201507 = serverAddress + "index.php/i/event/discoveryTagList201507/";

	public static final String discoveryList = serverAddress + "index.php/i/event/discoveryList/";
	public static final String discoveryList201507 = serverAddress + "index.php/i/event/discoveryList201507/";
	public static final String discoveryListCircle = serverAddress + "index.php/i/event/discoveryListCircle";
	public static final String discoveryCompanyTagList = serverAddress + "index.php/i/event/discoveryCompanyTagList/";
	public static final String discoveryListC = serverAddress + "index.php/i/event/discoveryListC/";
	public static final String deleteShare201507 = serverAddress + "index.php/i/sns1/deleteShare201507/";
	public static final String shareList201507 = serverAddress + "index.php/i/sns1/shareList201507/";

	public static final String shareInternal = serverAddress + "index.php/i/sns1/shareInternal";



	public final static String statusToken = "status";

	public final static String finish_statusToken = "finish_status";

	public final static String finish_scoreToken = "finish_score";

	public final static String value1Token = "value1";
	public final static String value2Token = "value2";
	public final static String value3Token = "value3";
	public final static String value4Token = "value4";
	public final static String value5Token = "value5";

	public final static String difficultyToken = "difficulty";

	public final static String purposeToken = "purpose";

	public final static String versionToken = "current_version";

	public final static String thumbSuffix = "_thumb.";

	public final static String contentToken = "content";


	public static final String user_friend_news_idToken = "user_friend_news_id";
	public static final String parent_idToken = "parent_id";
	public static final String activity_idToken = "activity_id";
	public static final String ptrainer_quest_idToken = "ptrainer_quest_id";

	/**
	 * to_user_idToken and pic_widthToken are not final either, so they are looked up at run time
	 * and can be reassigned, unlike client_user_idToken between them.
	 */
	public static String to_user_idToken = "to_user_id";
	public final static String client_user_idToken = "client_user_id";
	public static String pic_widthToken = "pic_width";
	public static final String attendOrDeleteUser = serverAddress + "index.php/i/sns1/attendOrDeleteUser/";
	public static final String aTUserList = serverAddress + "index.php/i/sns1/aTUserList/";
	public static final String myFriendsList = serverAddress + "index.php/i/sns1/myFriendsList/";

	/**
	 * These three are not final, so although built from serverAddress they are computed once when
	 * the class initializes, not at compile time. seven_minute holds the same URL as
	 * user7MinutePtrainer further down, so either can be used for that endpoint.
	 */
	public static String bindCompanyCode = serverAddress + "index.php/i/user1/bindCompanyCode/";
	public static String seven_minute = serverAddress + "index.php/i/ptrainer1/user7MinutePtrainer/";
	public static String ptrainerfinishLog = serverAddress + "index.php/i/ptrainer1/user7MinutePtrainerFinishLog/";

	public static final String deleteMyPtrainerQuest = serverAddress + "index.php/i/user1/deleteMyPtrainerQuest/";

	public final static String shareContent = serverAddress + "index.php/i/sns1/shareContent/";

	public final static String replyUserShare = serverAddress + "index.php/i/sns1/replyUserShare/";

	public final static String praiseUserShare = serverAddress + "index.php/i/sns1/praiseUserShare/";

	public static final String eventTeamList = serverAddress + "index.php/i/event/eventTeamList/";
	public static final String club = serverAddress + "index.php/i/event/club/";
	public static final String clubShareList = serverAddress + "index.php/i/event/clubShareList/";
	public static final String clubUser = serverAddress + "index.php/i/event/clubUser";
	public static final String dayRecord = serverAddress + "index.php/i/event/dayRecord/";


	public static final String sportItems = serverAddress + "index.php/i/event/sportItems/";

	public static final String sportItemsBayer = serverAddress + "index.php/i/event/sportItemsBayer/";

	public static final String userTeam = serverAddress + "index.php/i/event/userTeam/";

	public static final String getVersion = serverAddress + "index.php/i/home1/versionNew/";

	public static final String shareInfo = serverAddress + "index.php/i/sns1/shareInfo/";
	/**
	 * Of noticeList through uploadClubLogo, only joinOrSignOutUser ends with "/".
	 * joinOrSignOutClub and joinOrSignOutUser are separate endpoints despite the shared prefix.
	 */
	public static final String noticeList = serverAddress + "index.php/i/event/noticeList";
	public static final String uploadNoticeImage = serverAddress + "index.php/i/event/uploadNoticeImage";
	public static final String delNoticeImage = serverAddress + "index.php/i/event/delNoticeImage";
	public static final String delNotice = serverAddress + "index.php/i/event/delNotice";
	public static final String editNotice = serverAddress + "index.php/i/event/editNotice";
	public static final String adminInfo = serverAddress + "index.php/i/event/adminInfo";
	public static final String updateClubStatus = serverAddress + "index.php/i/event/updateClubStatus";
	public static final String joinOrSignOutClub = serverAddress + "index.php/i/event/joinOrSignOutClub";
	public static final String joinOrSignOutUser = serverAddress + "index.php/i/event/joinOrSignOutUser/";
	public static final String uploadClubLogo = serverAddress + "index.php/i/event/uploadClubLogo";
	public static final String attentionUserList = serverAddress + "index.php/i/sns1/attentionUserList/";

	public static final String fansUserList = serverAddress + "index.php/i/sns1/fansUserList/";

	public static final String tagList = serverAddress + "index.php/i/sns1/tagList/";

	public static final String addTag = serverAddress + "index.php/i/sns1/addTag/";

	public static final String uploadTagImage = serverAddress + "index.php/i/sns1/uploadTagImage/";

	public static final String friendShareList = serverAddress + "index.php/i/sns1/friendShareList/";
	public static final String shareReplyList = serverAddress + "index.php/i/sns1/shareReplyList/";
	public static final String myNotice = serverAddress + "index.php/i/sns1/myNotice/";
	public static final String myReplyList = serverAddress + "index.php/i/sns1/myReplyList/";
	public static final String myPraiseList = serverAddress + "index.php/i/sns1/myPraiseList/";
	public static final String eventList = serverAddress + "index.php/i/event/eventList/";
	public static final String ptrainerstatistics = serverAddress + "index.php/i/user1/userPtrainerStatistics/";
	public static final String eventHome = serverAddress + "index.php/i/event/eventHome/";

	/**
	 * The ranking endpoints use the stat path; employee, listed among them, uses the event path
	 * instead.
	 */
	public static final String rankingList = serverAddress + "index.php/i/stat/rankingList/";
	public static final String eventRankingList = serverAddress + "index.php/i/stat/eventRankingList/";
	public static final String teamRankingList = serverAddress + "index.php/i/stat/teamRankingList/";
	public static final String employee = serverAddress + "index.php/i/event/employee/";
	public static final String companyRankingList = serverAddress + "index.php/i/stat/companyRankingList/";
	public static final String companySelfRankingList = serverAddress + "index.php/i/stat/companySelfRankingList/";

	public static final String eventTeamShareList = serverAddress + "index.php/i/event/eventTeamShareList/";
	public static final String circleItems = serverAddress + "index.php/i/event/circleItems/";

	public static final String shareImageList = serverAddress + "index.php/i/sns1/shareImageList/";
	public static final String uploadShareImage = serverAddress + "index.php/i/sns1/uploadShareImage/";

	/**
	 * tongGaoPush is an endpoint, while gettongGaoPush and gettongGaoPushClub are bare names, not
	 * URLs.
	 */
	public final static String tongGaoPush = serverAddress + "index.php/i/event/tongGaoPush";
	public final static String gettongGaoPush = "gettongGaoPush";
	public final static String gettongGaoPushClub = "gettongGaoPushClub";

	/**
	 * These endpoints sit under ptrainer1. getPtrainerGroupQuestInfo and newSevenMinutePtrainer
	 * point to different sevenMinutePtrainer paths, and userQuickQuestAndPtrainer has no trailing
	 * "/".
	 */
	public static final String getPtrainerGroupQuestInfo = serverAddress + "index.php/i/ptrainer1/sevenMinutePtrainer/";
	public static final String ptrainerGroupQuestDayInfo = serverAddress + "index.php/i/ptrainer1/sevenMinutePtrainerInfo/";
	public static final String deletePtrainerQuestList = serverAddress + "index.php/i/ptrainer1/deletePtrainerQuestList/";
	public static final String finishPtrainer = serverAddress + "index.php/i/ptrainer1/finishPtrainer/";
	public static final String newSevenMinutePtrainer = serverAddress + "index.php/i/ptrainer1/sevenMinutePtrainer20150322/";
	public static final String userQuickQuestAndPtrainer = serverAddress + "index.php/i/ptrainer1/userQuickQuestAndPtrainer" ;
	public static final String sevenMinutePtrainerInfoAndActionList = serverAddress + "index.php/i/ptrainer1/sevenMinutePtrainerInfoAndActionList/";

	public static final String switchLanguage = serverAddress + "index.php/i/home1/switchLanguage";

	public static final String bodyTest = serverAddress + "index.php/i/home1/bodyTest/";
	public static final String bodyTestResultLog = serverAddress + "index.php/i/home1/bodyTestResultLog/";
	public static final String bodyTestResult = serverAddress + "index.php/i/home1/bodyTestResult/";
	public static final String insertSportRecord = serverAddress + "index.php/i/home1/insertSportRecord/";
	public static final String finishBodyTest = serverAddress + "index.php/i/home1/finishBodyTest/";
	public static final String user7MinutePtrainer = serverAddress + "index.php/i/ptrainer1/user7MinutePtrainer/";
	/**
	 * These key names follow the endpoint list but carry no server prefix.
	 */
	public static final String attention_user_idToken = "attention_user_id";
	public static final String body_test_idToken = "body_test_id";
	public static final String body_test_valuesToken = "body_test_values";
	public static final String friend_news_idToken = "friend_news_id";


	/**
	 * PAY_COUNT holds the same value as pay_account_Token, so both name one key. NEW_ACCOUNT holds
	 * "new_count"; go by the value, not the constant's name.
	 */
	public static final String PAY_COUNT = "pay_account";
	public static final String NEW_ACCOUNT = "new_count";
	public static final String MONEY = "money";
	public static final String ISVIP = "isvip";
	public static final String ChangeSucceed = "ChangeSucceed";
	/**
	 * Absolute download link, not built from serverAddress, so a change to the server base does
	 * not reach it.
	 */
	public final static String apk = "https://dl.sportsapp.example/app.apk";
	public final static String ON_OFF = "ON_OFF";
	public final static String SHAREED = "shareed";
	public final static String SEXToken = "sex";
	public final static String DATATOKEN_STRING = "date";
	public final static String Issave = "save";
	public final static String WXLOGIN = "weixinlogin";
	public static final String aBind = "Bind";
	public static final String Logo = "seven_minutes";
	public static final String nicknameToken = "nickname";
	public static final String ChangePhoto = "ChangePhoto";
	public static final String AnnunciateSucceed = "AnnunciateSucceed";
	public static final String AnnunciateFailure = "AnnunciateFailure";
	public static final String AlterFailure = "AlterFailure";
	public static final String AlterSucceed = "AlterSucceed";
	/**
	 * Action names carry the package prefix and must stay distinct from one another, since
	 * anything matching on them cannot tell two equal strings apart. Uploads come in start,
	 * succeed and failure triples for the general and topic cases; the video pair below has only
	 * succeed and failure.
	 */
	public final static String actionStart = "com.ds.sm.uploadStart";
	public final static String actionSucceed = "com.ds.sm.uploadSucceed";
	public final static String actionFailure = "com.ds.sm.uploadFailure";
	public final static String actionTopicRefresh = "com.ds.sm.TopicRefresh";
	public final static String actionTopicdelete = "com.ds.sm.Topicdelete";
	public final static String actionsocialRefresh = "com.ds.sm.socialRefresh";
	public final static String actionTopicStart = "com.ds.sm.uploadTopicStart";
	public final static String actionTopicSucceed = "com.ds.sm.uploadTopicSucceed";
	public final static String actionTopicFailure = "com.ds.sm.uploadTopicFailure";
	public static final String actionsocialdelete = "com.ds.sm.socialdelete";



	public static final String actionVideoSucceed = "com.ds.sm.uploadVideoSucceed";
	public static final String actionVideoFailure = "com.ds.sm.uploadVideoFailure";

}
