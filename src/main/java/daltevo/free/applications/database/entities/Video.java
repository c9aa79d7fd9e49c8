package daltevo.free.applications.database.entities;

/**
 * One media file of the library. Audio and video share this table; type is MediaHelper.AUDIO (0)
 * or MediaHelper.VIDEO (1).
 */
public class Video {
    public Long id;
    public String name;
    public String data;
    public long duration;
    public long size;
    public String thumbnail;
    public int type;

    public Video() {
    }

    public Video(Long id, String name, String data, long duration, long size, String thumbnail, int type) {
        this.id = id;
        this.name = name;
        this.data = data;
        this.duration = duration;
        this.size = size;
        this.thumbnail = thumbnail;
        this.type = type;
    }
}
