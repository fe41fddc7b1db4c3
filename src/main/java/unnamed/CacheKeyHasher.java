/*
 * Joins cacheKey and tempKey through KeyUtil.format, adding a suffix when scheme is true, and
 * returns the hashCode of the digest.
 */
package unnamed;

public class CacheKeyHasher implements CacheKeyStrategy {
    @Override
    public int hashKey(String cacheKey, String tempKey, boolean scheme) {
        String folderName = scheme ? KeyUtil.format("%sp%s@dir", cacheKey, tempKey) : KeyUtil.format("%sp%s", cacheKey, tempKey);
        return KeyUtil.digest(folderName).hashCode();
    }
}
