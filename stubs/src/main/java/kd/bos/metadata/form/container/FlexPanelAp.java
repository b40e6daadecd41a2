// Stand-in for the platform's flex panel layout bean (stubs/ replaces the host platform).
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

/**
 * Flex panel layout bean whose panel settings are only stored; its map and runtime control come
 * from ContainerAp, so none of these fields reach either.
 */
public class FlexPanelAp extends ContainerAp<FlexPanelAp> {

    private String backColor;
    private String direction;
    private String alignItems;
    private String justifyContent;
    private boolean wrap;
    private String overflow;
    private boolean fireOnShow;
    private boolean lazyLoad;
    private boolean hideTitle;
    private boolean collapsible;
    private int index;

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public void setJustifyContent(String justifyContent) {
        this.justifyContent = justifyContent;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setOverflow(String overflow) {
        this.overflow = overflow;
    }

    public void setFireOnShow(boolean fireOnShow) {
        this.fireOnShow = fireOnShow;
    }

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
