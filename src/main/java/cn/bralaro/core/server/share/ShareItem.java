/*
 * Pairs a file path with a category, and the category is checked against five allowed names on
 * every read.
 */
package cn.bralaro.core.server.share;

public class ShareItem {
    private String category;
    private String path;
    private void validateCategory() {
        // A null category also fails this check, so getCategory throws for it.
        if(!"app".equals(category) && !"audio".equals(category) && !"video".equals(category) && !"image".equals(category) && !"other".equals(category)) {
            throw new IllegalArgumentException("your cate was wrong");
        }
    }

    public String getCategory() {
        validateCategory();
        return category;
    }

    public String getPath() {
        return path;
    }
}
