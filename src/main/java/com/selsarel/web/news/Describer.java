/*
 * Adapts a single News item to the base describer, supplying its translated label, number,
 * category and title from the wrapped news object, which must be set through the constructor or
 * setNews before any getter runs.
 */
package com.selsarel.web.news;

import com.selsarel.da.Category;
import com.selsarel.da.news.News;

public class Describer extends com.selsarel.web.Describer {

    private News news;

    public News getNews() {
        return news;
    }

    public void setNews(News newValue) {
        news = newValue;
    }

    protected String getItemName() {
        return news.getSupplier().getSupplierData().getTranslator().translate("$News");
    }

    protected String getItemNo() {
        return String.valueOf(news.getNo());
    }

    protected Category getItemCategory() {
        return news.getCategory();
    }

    protected String getItemTitle() {
        return news.getTitle();
    }

    public Describer() {
    }

    public Describer(News newValue) {
        news = newValue;
    }

}
