package app.util;

/** Player time helpers: time text, seek-bar percentage and the position a percentage stands for. */
public final class ProgressCalculator {

    /** "m:ss", or "h:mm:ss" when there are hours. */
    public String formatTime(long ms) {
        // Milliseconds are cut, not rounded: 3,725,999 ms gives "1:02:05", 65,000 ms gives "1:05".
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    public int getProgressPercentage(long currentMs, long totalMs) {
        // A zero or unknown length shows 0% and avoids dividing by zero.
        if (totalMs <= 0) {
            return 0;
        }
        // Example: 30,000 of 120,000 ms gives 25.
        return (int) (currentMs * 100 / totalMs);
    }

    public int progressToTimer(int percent, long totalMs) {
        // Example: 25% of 120,000 ms gives 30,000 ms.
        return (int) (percent * totalMs / 100);
    }
}
