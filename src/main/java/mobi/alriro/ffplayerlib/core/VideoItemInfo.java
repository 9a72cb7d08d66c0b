package mobi.alriro.ffplayerlib.core;

/**
 * One video or audio file of the device's media store, as the gallery and studio lists show it.
 * Duration is in ms; the added time is a number of ms kept as a string.
 */
public class VideoItemInfo {
    private final int id;
    private final String title;
    private final String album;
    private final String artist;
    private final String displayName;
    private final String mimeType;
    private final String path;
    private final long size;
    private final long duration;
    private String name;
    private String addedTime;
    private boolean video;
    private boolean readIcon;

    public VideoItemInfo(int id, String title, String album, String artist, String displayName, String mimeType,
                         String path, long size, long duration) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(String addedTime) {
        this.addedTime = addedTime;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    /**
     * True once Android decoded a thumbnail of the file: the clip is then opened with
     * MixtureVideoSource (MediaCodec), otherwise with the FFmpeg VideoSource.
     */
    public boolean isReadIcon() {
        return readIcon;
    }

    public void setReadIcon(boolean readIcon) {
        this.readIcon = readIcon;
    }
}
