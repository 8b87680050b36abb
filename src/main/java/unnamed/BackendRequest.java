/*
 * Copies a builder's uuid, policy and tags into final fields, casting each to its type; the tag
 * set is the builder's own object, not a copy.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.UUID;

public final class BackendRequest {
   public final UUID uuid;
   public final WorkSpec policy;
   public final LinkedHashSet tags;

   public BackendRequest(WorkRequestBuilder builder) {
      UUID uuid = (UUID)builder.uuid;
      WorkSpec policy = (WorkSpec)builder.policy;
      LinkedHashSet tags = (LinkedHashSet)builder.tags;
      this.uuid = uuid;
      this.policy = policy;
      this.tags = tags;
   }
}
