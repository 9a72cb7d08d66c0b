/*
 * Describes a music track chosen for a video: name, author, total length, local or asset path,
 * trimmed start and end times, and two UI values (a control width and a valid-width ratio). It
 * travels as a Parcelable. writeToParcel and CREATOR must handle the same nine fields in the same
 * order, or each later field is read from the wrong slot. getMusicTime gives the trimmed length
 * from the start and end times.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import mobi.alriro.ffplayerlib.player.AppContext;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.resource.WBRes;

public class MusicRes extends WBRes implements Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes: name, author, total time, native path,
     * start, end, width, assets path, then the valid-width ratio.
     */
    public static final Creator<MusicRes> CREATOR = new Creator<MusicRes>() {
        @Override
        public MusicRes createFromParcel(Parcel source) {
            MusicRes m = new MusicRes();
            m.musicName = source.readString();
            m.musicAuthor = source.readString();
            m.musicTotalTime = source.readLong();
            m.musicNativePath = source.readString();
            m.startTime = source.readLong();
            m.endTime = source.readLong();
            m.musicWidth = source.readFloat();
            m.musicAssetsPath = source.readString();
            m.mValidWidthScale = source.readFloat();
            return m;
        }

        @Override
        public MusicRes[] newArray(int size) {
            return new MusicRes[size];
        }
    };
    private String musicName;
    private String musicAuthor;
    private String musicNativePath;
    private long musicTotalTime;
    private String musicAssetsPath;
    private long startTime;//音乐开始时间
    private long endTime;//音乐结束时间

    public float getmValidWidthScale() {
        return mValidWidthScale;
    }

    public void setmValidWidthScale(float mValidWidthScale) {
        this.mValidWidthScale = mValidWidthScale;
    }

    private float mValidWidthScale;//有效的进度比

    public float getMusicWidth() {
        return musicWidth;
    }

    public void setMusicWidth(float musicWidth) {
        this.musicWidth = musicWidth;
    }

    private float musicWidth; //控件宽

    public long getStartTime() {
        return startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicName);
        dest.writeString(musicAuthor);
        dest.writeLong(musicTotalTime);
        dest.writeString(musicNativePath);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeFloat(musicWidth);
        dest.writeString(musicAssetsPath);
        dest.writeFloat(mValidWidthScale);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getMusicNativePath() {
        return musicNativePath;
    }

    public void setMusicNativePath(String musicNativePath) {
        this.musicNativePath = musicNativePath;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getMusicAuthor() {
        return musicAuthor;
    }

    public void setMusicAuthor(String musicAuthor) {
        this.musicAuthor = musicAuthor;
    }

    public long getMusicTotalTime() {
        return musicTotalTime;
    }

    /**
     * Length of the trimmed span: start 2000 and end 7000 give 5000. The result is not clamped, so
     * an end before the start gives a negative value.
     */
    public long getMusicTime() {
        return endTime - startTime;
    }


    public void setMusicTotalTime(long musicTotalTime) {
        this.musicTotalTime = musicTotalTime;
    }

    public String getMusicAssetsPath() {
        return musicAssetsPath;
    }

    public void setMusicAssetsPath(String musicAssetsPath) {
        this.musicAssetsPath = musicAssetsPath;
    }

    /**
     * Builds a fresh instance field by field instead of calling super.clone, copying name, author,
     * total time, native path, start, end and assets path. The shown body never throws.
     */
    @Override
    public MusicRes clone() throws CloneNotSupportedException {
        MusicRes musicRes = new MusicRes();
        musicRes.musicName = this.musicName;
        musicRes.musicAuthor = this.musicAuthor;
        musicRes.musicTotalTime = this.musicTotalTime;
        musicRes.musicNativePath = this.musicNativePath;
        musicRes.startTime = this.startTime;
        musicRes.endTime = this.endTime;
        musicRes.musicAssetsPath = this.musicAssetsPath;
        return musicRes;
    }

    @Override
    public Bitmap getIconBitmap() {

        // Returns null when there is neither an icon file name nor a resource id (iconID -1). RES
        // icons decode from resources and ASSERT icons from assets, using the argument 2 on medium
        // phones; any other type gives null.
        if (iconFileName == null && iconID == -1) {
            return null;
        }
        if (iconType== LocationType.RES) {
            return BitmapUtil.getImageFromResourceFile(getResources(), iconID);
        } else if (iconType== LocationType.ASSERT) {
            Bitmap b;
            if (AppContext.isMediumPhone) {

                b = BitmapUtil.getImageFromAssetsFile(getResources(), iconFileName, 2);
            } else {
                b = BitmapUtil.getImageFromAssetsFile(getResources(), iconFileName);
            }
            return b;
        }
        return null;
    }
}
