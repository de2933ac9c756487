/*
 * Holds an id and a status text; only the status can be read back, through getmStatus.
 */
package bravotro.com.japangirlsexywallpaper4k.Model;

public class Ratings {
    private int mId;
    private String mStatus;

    public Ratings(int mId, String mStatus) {
        this.mId = mId;
        this.mStatus = mStatus;
    }

    public String getmStatus() {
        return mStatus;
    }
}
