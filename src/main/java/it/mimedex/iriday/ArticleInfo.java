package it.mimedex.iriday;

/** The article of the stage. */
public class ArticleInfo extends QuantityArticleInfo {
}
