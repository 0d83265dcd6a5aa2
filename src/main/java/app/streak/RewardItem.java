/*
 * Immutable value holding one badge's data for RewardAdapter. achieved decides how the row is
 * drawn, streakIcon names the list image, and badgeIcon and number go to StreakSampleDialog on a
 * tap.
 */
package app.streak;

/** One streak badge: its threshold in days, title, description and images (assets shareCard/assets). */
public final class RewardItem {
    private final int number;
    private final String title;
    private final String desc;
    /**
     * Fixed at construction, so a change in achieved state needs a new RewardItem.
     */
    private final boolean achieved;
    private final String streakIcon;
    private final String badgeIcon;

    public RewardItem(int number, String title, String desc, boolean achieved, String streakIcon, String badgeIcon) {
        this.number = number;
        this.title = title;
        this.desc = desc;
        this.achieved = achieved;
        this.streakIcon = streakIcon;
        this.badgeIcon = badgeIcon;
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public boolean getAchieved() {
        return achieved;
    }

    public String getStreakIcon() {
        return streakIcon;
    }

    public String getBadgeIcon() {
        return badgeIcon;
    }
}
