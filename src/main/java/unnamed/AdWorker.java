package unnamed;

/**
 * The worker of an ad request: it takes over once the request's config request has ended.
 */
public interface AdWorker {
    /** The position config has been loaded: load the ads it names */
    void handleLoaded();
}
