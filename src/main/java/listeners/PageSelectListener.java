package listeners;

/**
 * Told by PermissionHelper that the permissions asked for under a request code were granted.
 */
public interface PageSelectListener {
    void onPageSelected(int requestCode);
}
