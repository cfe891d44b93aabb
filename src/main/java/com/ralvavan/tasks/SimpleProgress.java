package com.ralvavan.tasks;

/**
 * Progress of a task: a step text (null while the step goes on), a detail text and a percentage.
 */
public class SimpleProgress {

    private final String _title;

    private final String _subtitle;

    private final int _progress;

    /**
     * The values are kept as given. Nothing checks that progress lies within 0 to 100, or that
     * title is null while a step goes on.
     */
    public SimpleProgress(String title, String subtitle, int progress) {
        _title = title;
        _subtitle = subtitle;
        _progress = progress;
    }

    public String getTitle() {
        return _title;
    }

    public String getSubtitle() {
        return _subtitle;
    }

    /**
     * @return the percentage done, 0 to 100
     */
    public int getProgress() {
        return _progress;
    }
}
