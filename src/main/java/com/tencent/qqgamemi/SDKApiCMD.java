/*
 * Defines the string command codes as public constants, each formed by joining a shared prefix
 * with a command name, such as "qmi.initQmi". Every operand is a constant string, so each value is
 * a compile-time constant. The class itself holds no state or logic. Comparing a received string
 * with equals against these constants tells the commands apart, since every value differs.
 */
package com.tencent.qqgamemi;

//SDK接口命令码,均以QMI_CMD_PREFEX为前缀
public class SDKApiCMD
{
	/**
	 * Every code below starts with this prefix, so editing it changes them all. Because the values
	 * are compile-time constants, classes compiled against the old prefix keep the old inlined
	 * strings until they are recompiled.
	 */
	public static final String QMI_CMD_PREFEX = "qmi.";
	
	/**
	 * Worked value: "qmi." + "initQmi" gives "qmi.initQmi". Each constant below is built the same
	 * way.
	 */
	public static final String CMD_INIT_QMI 	 = QMI_CMD_PREFEX + "initQmi";	
	public static final String CMD_BEGIN_DRAW 	 = QMI_CMD_PREFEX + "beginDraw";	
	public static final String CMD_END_DRAW 	 = QMI_CMD_PREFEX + "endDraw";	
	public static final String CMD_STOP_QMI 	 = QMI_CMD_PREFEX + "stopQmi";	
	public static final String CMD_START_QMI 	 = QMI_CMD_PREFEX + "startQmi";	
	public static final String CMD_START_QMI_SERVICE 	 = QMI_CMD_PREFEX + "startQmiService";	
	/**
	 * The value "qmi.isShowed" follows the constant name, so it reads as a query like the
	 * isRecording codes further down.
	 */
	public static final String CMD_IS_SHOWED = QMI_CMD_PREFEX + "isShowed";
	public static final String CMD_HIDE_QMI 	 = QMI_CMD_PREFEX + "hideQmi";	
	public static final String CMD_GET_PLUGIN_LIST 	 = QMI_CMD_PREFEX + "getPluginList";	
	public static final String CMD_CALL_METHOD 	 = QMI_CMD_PREFEX + "callMethod";	
	public static final String CMD_FRONT = QMI_CMD_PREFEX + "onFront";	
	public static final String CMD_BACKGROUD = QMI_CMD_PREFEX + "onBackground";	
	public static final String CMD_CONFIG_SDK= QMI_CMD_PREFEX + "configSDK";	
	/**
	 * The value keeps the "on" of the constant name: "qmi.onUpdateVideoFrame".
	 */
	public static final String CMD_ON_UPDATE_VIDEO_FRAME = QMI_CMD_PREFEX + "onUpdateVideoFrame";	
	public static final String CMD_SET_RECORDER_POSITION = QMI_CMD_PREFEX + "setRecorderPosition";	
	public static final String CMD_GET_RECORDER_CURPOSITION = QMI_CMD_PREFEX + "getRecorderCurPosition";
	public static final String CMD_IS_RECORDING = QMI_CMD_PREFEX + "isRecording";	
	public static final String CMD_IS_RECORDING_MOMENT = QMI_CMD_PREFEX + "isRecordingMoment";	
	public static final String CMD_IS_AR_RECORDING = QMI_CMD_PREFEX + "isARRecording";	
	public static final String CMD_IS_JUDGEMENT_RECORDING = QMI_CMD_PREFEX + "isJudgementRecording";	
	public static final String CMD_SET_VIDEO_QUALITY = QMI_CMD_PREFEX + "setVideoQuality";		
	public static final String CMD_ENABLE_BGM_MIX = QMI_CMD_PREFEX + "enableBgmMix";
	public static final String CMD_SET_GAMEENGINE_TYPE = QMI_CMD_PREFEX + "setGameEngineType";
	public static final String CMD_GET_CPU_GPU_INFO = QMI_CMD_PREFEX + "getCpuGpuInfo";
	public static final String CMD_START_MOMENT_RECORDING = QMI_CMD_PREFEX + "startMomentRecording";
	public static final String CMD_END_MOMENT_RECORDING = QMI_CMD_PREFEX + "endMomentRecording";
	public static final String CMD_START_AR_RECORDING = QMI_CMD_PREFEX + "startARRecording";
	public static final String CMD_STOP_AR_RECORDING = QMI_CMD_PREFEX + "stopARRecording";
	public static final String CMD_START_JUDGEMENT_RECORDING = QMI_CMD_PREFEX + "startJudgementRecording";
	public static final String CMD_STOP_JUDGEMENT_RECORDING = QMI_CMD_PREFEX + "stopJudgementRecording";
	/**
	 * From here the value after the prefix switches to snake_case, so this code is
	 * "qmi.generate_moment_video" and matching must use that exact spelling.
	 */
	public static final String CMD_GENERATE_MOMENT_VIDEO = QMI_CMD_PREFEX + "generate_moment_video";
	/**
	 * The value says "extra_moment_video" in the singular, although the constant name says
	 * MOMENTS.
	 */
	public static final String CMD_GENERATE_EXTRA_MOMENTS_VIDEO = QMI_CMD_PREFEX + "generate_extra_moment_video";	
	public static final String CMD_GENERATE_MOMENT_VIDEO_V2 = QMI_CMD_PREFEX + "generate_moment_video_v2";	
	/**
	 * The value is "qmi.generate_moment_with_speed", without the "video" that the constant name
	 * carries.
	 */
	public static final String CMD_GENERATE_MOMENT_VIDEO_WITH_SPEED = QMI_CMD_PREFEX + "generate_moment_with_speed";	
	public static final String CMD_GENERATE_MOMENT_VIDEO_CUT_MERGE = QMI_CMD_PREFEX + "generate_moment_cut_merge";
	/**
	 * The value begins with "set" ("qmi.setIsSaveMomentVideoTmp") even though the constant name
	 * begins with IS.
	 */
	public static final String CMD_IS_SAVE_MOMENT_VIDEOTMP= QMI_CMD_PREFEX + "setIsSaveMomentVideoTmp";
	public static final String CMD_GET_MOMENT_SOURCE_VIDEO_DURATION = QMI_CMD_PREFEX + "getMomentSourceVideoDuration";
	public static final String CMD_ON_START_RECORD = QMI_CMD_PREFEX + "onStartRecordVideo";
	public static final String CMD_ON_STOP_RECORD = QMI_CMD_PREFEX + "onStopRecordVideo";
	public static final String CMD_LOCK_POSITION = QMI_CMD_PREFEX + "lockPosition";
	public static final String CMD_UNLOCK_POSITION = QMI_CMD_PREFEX + "unlockPosition";
	public static final String CMD_SET_AUDIO_SOURCE = QMI_CMD_PREFEX + "setAudioSource";
	public static final String CMD_SHOW_VIDEO_LIST_DIALOG = QMI_CMD_PREFEX + "showVideoListDialog";
	public static final String CMD_CLOSE_VIDEO_LIST_DIALOG = QMI_CMD_PREFEX + "closeVideoListDialog";
	public static final String CMD_SHOW_UPLOAD_SHARE_VIDEO_DIALOG = QMI_CMD_PREFEX + "showUploadShareVideoDialog";
	public static final String CMD_CLOSE_UPLOAD_SHARE_VIDEO_DIALOG = QMI_CMD_PREFEX + "closeUploadShareVideoDialog";
	/**
	 * The value is "qmi.refreshTicket". It is the last public code. A package-private code that
	 * follows can only be used within this package.
	 */
	public static final String CMD_REFRESH_TICKET = QMI_CMD_PREFEX + "refreshTicket";
	
	//内部用,模拟启动QMI
	static final String CMD_SIMULATE_START_QMI = QMI_CMD_PREFEX + "simulateStartQmi";	
}
