/*
 * Carries only a package name; the record has no logic of its own.
 */
package unnamed;

/**
 * A package that has rules.
 */
public class PackageRecord {
    public String packageName;
}
