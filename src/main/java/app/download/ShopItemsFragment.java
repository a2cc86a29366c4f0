package app.download;

/**
 * Key of a MyItemFetcher request: one fetch of the held items. It carries no data; MyItemFetcher
 * builds the same URL for every key.
 */
public class ShopItemsFragment {
}
