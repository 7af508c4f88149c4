package jonathanfinerty.once;

/**
 * Stand-in for the Once library's Amount: makes CountCheckers.
 */
public class Amount {
    /**
     * Only exactly is offered here, unlike Once, whose Amount also has moreThan and lessThan.
     */
    public static CountChecker exactly(int numberOfTimes) {
        return count -> count == numberOfTimes;
    }
}
