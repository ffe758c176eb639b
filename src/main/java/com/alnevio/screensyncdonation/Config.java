/*
 * Gathers shared string constants in one class so every caller uses the same spelling: preference
 * keys and a preference file name, backend endpoint addresses, request field names and fixed reply
 * texts.
 */
package com.alnevio.screensyncdonation;

public class Config {
    public static final String LOGIN_B_F="loginbugfix";
    public static final String FIRST_OPEN="firstopen";
    public static final String MP_PERMISSION="mppermission";
    public static final String LOGIN_URL = "https://app-backend.example/android/androidlogin.php";
    public static final String GALLERY_URL = "https://app-backend.example/android/androidgallery.php";
    public static final String GALLERY_DELETE = "https://app-backend.example/android/androidgallerydelete.php";
    public static final String VERSION_CHECK="versioncheck";
    public static final String AUTO_START_ASK="autostartask";
    public static final String VISION_URL = "https://app-backend.example/android/androidvisiongallery.php";
    public static final String VISION_GETINFO = "https://app-backend.example/android/androidvisiongetimageinfo.php";
    public static final String VISION_POSTCOMMENT = "https://app-backend.example/comment-add.php";
    public static final String VISION_GETCOMMENTS = "https://app-backend.example/android/androidcomment-list.php";

    public static final String PERMISSIONS = "permissions";
    /**
     * These constants hold the field names themselves, and KEY_EMAIL holds "username".
     */
    public static final String KEY_EMAIL = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_LINK = "link";

    public static final String LOGIN_SUCCESS = "success";

    public static final String EMAIL_SHARED_PREF = "email";
    public static final String PASSWORD_SHARED_PREF = "pass";
    public static final String LOGGEDIN_SHARED_PREF = "loggedin";
    /**
     * The preference file name is a constant of its own, apart from the three key constants above
     * it.
     */
    public static final String SHARED_PREF_NAME = "myloginapp";
    public static final String DELETE_SUCCESS="Record deleted successfully";
}
