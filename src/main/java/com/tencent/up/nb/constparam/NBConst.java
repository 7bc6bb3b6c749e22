/*
 * Shared constants for the NB module: the config and JS bundle file names, the string flags that
 * pick a bundle or H5, numeric error codes, the SharedPreferences file name and keys, and URL type
 * flags. UPNBEngineHost reads BASE_JSBUNDLE_FILE both as a file inside a folder and as an asset
 * name.
 */
package com.tencent.up.nb.constparam;

public class NBConst {

    public static final String CONFIG_FILE = "module_config.json";
    /**
     * Used as a file name inside a bundle folder and, when that file is missing, as an asset name.
     */
    public static final String BASE_JSBUNDLE_FILE = "base.android.jsbundle";
    public static final String INDEX_JSBUNDLE_FILE = "index.android.jsbundle";

    /**
     * The flags are strings, not ints, so compare them with equals.
     */
    public static final String USE_NB_FLAG = "1";
    public static final String USE_H5_FLAG = "2";

    /**
     * The error codes run consecutively from 1000 to 1008, one per failure kind, so any new code
     * should not reuse one of these values.
     */
    public static final int ErrorCode_Bundle_Not_Support        = 1000;    //不支持
    public static final int ErrorCode_Bundle_Param_Invalid      = 1001;    //参数无效
    public static final int ErrorCode_Bundle_Load_Error         = 1002;    //加载出错
    public static final int ErrorCode_Bundle_File_Not_Exist     = 1003;    //包文件不存在
    public static final int ErrorCode_Bundle_Download_Error     = 1004;    //下载包文件出错
    public static final int ErrorCode_Bundle_Module_Name_Empty  = 1005;    //模块名字为空
    public static final int ErrorCode_Bundle_Rendering_Error    = 1006;    //渲染出错
    public static final int ErrorCode_Bundle_Check_Error        = 1007;    //校验出错
    public static final int ErrorCode_Use_H5                    = 1008;    //使用H5

    /**
     * These are preference keys, not the stored values; they go with PREFERENCE_NAME.
     */
    public static final String NB_REQPACKAGE_URL_KEY = "PREF_NB_REQ_URL";
    public static final String NB_REQPACKAGE_SAVENAME_KEY = "PREF_NB_REQ_SAVENAME";

    public static final String NB_CUR_UNZIPFILE_MD5 = "PREF_NB_FILES_MD5";

    /**
     * The NEW keys and the OLD keys below mirror each other field by field: version, file name,
     * zip MD5, unzipped MD5 and URL MD5.
     */
    public static final String NB_NEW_PACKAGE_VERSION_KEY = "PREF_NB_NEW_VERSION";
    public static final String NB_NEW_PACKAGE_NAME_KEY = "PREF_NB_NEW_FILENAME";
    public static final String NB_NEW_PACKAGE_MD5_KEY = "PREF_NB_NEW_ZIP_MD5";
    public static final String NB_NEW_UNZIPPACKAGE_MD5_KEY = "PREF_NB_NEW_UNZIP_MD5";
    public static final String NB_NEW_URL_MD5_KEY = "PREF_NB_NEW_URL_MD5";

    public static final String NB_OLD_PACKAGE_VERSION_KEY = "PREF_NB_OLD_VERSION";
    public static final String NB_OLD_PACKAGE_NAME_KEY = "PREF_NB_OLD_FILENAME";
    public static final String NB_OLD_PACKAGE_MD5_KEY = "PREF_NB_OLD_ZIP_MD5";
    public static final String NB_OLD_UNZIPPACKAGE_MD5_KEY = "PREF_NB_OLD_UNZIP_MD5";
    public static final String NB_OLD_URL_MD5_KEY = "PREF_NB_OLD_URL_MD5";

    /**
     * These hold the same strings "1" and "2" as the use flags, so they must not be compared
     * across the two sets.
     */
    public static final String URL_TYPE_DOWNLOADURL = "1";
    public static final String URL_TYPE_WEBURL = "2";

    public static final String PREFERENCE_NAME  = "sharepefs_nb";

    public static final String  ASSETS_NBFILE = "NBPackage.zip";

    public static final int VERSION = 1;
}
