package cn.com.elrotor.update;

/**
 * A newer version on offer and the file its apk was downloaded to.
 */
public class UpdateInfo {
    private final String versionName;
    private final String filePath;

    public UpdateInfo(String versionName, String filePath) {
        this.versionName = versionName;
        this.filePath = filePath;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFilePath() {
        return filePath;
    }
}
