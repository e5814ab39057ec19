// Stands in for one backend endpoint family (the same path on every host); see Registry.
package stubserver;

/** Answers every request of one path family. */
public interface Handler {
    Reply handle(Req req) throws Exception;
}
