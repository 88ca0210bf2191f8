/*
 * Holds a tree row's label text; the level argument isn't stored.
 */
package orgstructure;

public class TreeItem {

    public String text;

    public TreeItem(int level, String value)
    {
        this.text=value;
    }
}
