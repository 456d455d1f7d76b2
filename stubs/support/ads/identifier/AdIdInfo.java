// Stand-in for an advertising-id client library (not available here): the id info type.
package support.ads.identifier;

public interface AdIdInfo {}
