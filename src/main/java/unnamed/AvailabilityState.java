package unnamed;

/**
 * A machine whose current unavailability ArticleStageDataLoader.loadMachineUnavailabilities fills
 * in: unavailable is null while the machine is available, else it holds the latest end of the
 * unavailabilities running now (value null = no end).
 */
public abstract class AvailabilityState {
    public EndTime unavailable;

    public static final class EndTime {
        public Long value;
    }
}
