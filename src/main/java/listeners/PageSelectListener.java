package listeners;

/**
 * Told the position of the page that has just been selected.
 */
public interface PageSelectListener {
    void onPageSelected(int position);
}
