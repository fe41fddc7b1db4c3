/*
 * One method; each implementation decides how scheme changes the int key.
 */
package unnamed;

/**
 * Turns a cache key and its temp key into the key of their cache folder.
 */
public interface CacheKeyStrategy {
    int hashKey(String cacheKey, String tempKey, boolean scheme);
}
