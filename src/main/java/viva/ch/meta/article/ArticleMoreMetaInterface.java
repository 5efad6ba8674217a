package viva.ch.meta.article;

import java.io.Serializable;
import java.util.List;

/**
 * 文章/图集底部“更多”区域所需的数据：相关推荐、热度、标签、来源等。
 * NewsModel（文章）与 GalleryModel（图集）实现它，ArticleMoreFragment 按 getCategory 区分。
 */
public interface ArticleMoreMetaInterface extends Serializable {

    /** 最新相关：NewsModel 为 NewsMeta，GalleryModel 为 GalleryMeta */
    List<?> getRelativeLatest();

    /** 最热相关 */
    List<?> getRelativeHotest();

    String getPriurl();

    int getHot();

    void setHot(int hot);

    String getId();

    String getType();

    /** 1 文章，2 图集 */
    int getCategory();

    ArticleTagLib getArticleTagLib();

    List<NewMeta_Mag> getRelativeMag();

    ContentFootVo getContentFootVo();

    NewMeta_Brand_Mag getNewMeta_Brand_Mag();

    int getMagType();
}
