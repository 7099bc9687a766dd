package alnevia.immo.office.objects;

/**
 * Tag of a tab page's panel; mbTabControl shows the panel whose pageId matches the chosen tab.
 */
public class mbTab
{
    public String pageId;

    public void setPageId(String pageId)
    {
        this.pageId = pageId;
    }
}
