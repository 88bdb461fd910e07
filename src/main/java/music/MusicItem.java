/*
 * Holds one sound's display name, icon resource and tag. pathId starts at -1 and is the value
 * MusicAdapter sends to the playback service.
 */
package music;

public class MusicItem {
    int pathId = -1;
    private String name;
    private int imageRes;
    String tag;

    public MusicItem(String name, int imageRes, String tag){
        this.name = name;
        this.imageRes = imageRes;
        this.tag = tag;
    }

    public int getPathId() {
        return pathId;
    }

    public int getImageRes() {
        return imageRes;
    }

    public String getName() {
        return name;
    }
}
