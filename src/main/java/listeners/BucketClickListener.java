package listeners;

/** The host of VideoBucketFragment, told when a video folder is tapped. */
public interface BucketClickListener {
    void onBucketClick();
}
