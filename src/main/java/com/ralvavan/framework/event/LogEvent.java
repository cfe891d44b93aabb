package com.ralvavan.framework.event;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.square.BusProviderInterface;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * <p>
 * LogEvent sent to an {@link com.ralvavan.utils.square.BusProviderInterface
 * BusProviderInterface}.
 *
 * @see LogEventBuilder
 */

public class LogEvent {

    /**
     * The {@link LogEventBuilder LogEventBuilder} is an utils class for create {@link LogEvent
     * LogEvent} object. A example for a process of creating a {@link LogEvent LogEvent} object:
     * <p>
     * {@code new LogEvent.LogEventBuilder(LogEvent.ERROR, "This is a message", LogEvent.SESSION).build().post();}
     * </p>
     *
     */
    public static class LogEventBuilder {

        /**
         * Level of the {@link LogEvent LogEvent}
         */
        private final Level _level;

        /**
         * Tag of the {@link LogEvent LogEvent}
         */
        private HashSet<String> _tags;

        /**
         * Message of the {@link LogEvent LogEvent}
         */
        private String _message;

        /**
         * JSON data of the {@link LogEvent LogEvent}
         */
        private String _json;
        /**
         * When set, this replaces the data JSON at build time, but only while logging is
         * activated.
         */
        private Callable<String> _jsonCallable;

        /**
         * <p>
         * Constructor of the {@link LogEventBuilder LogEventBuilder}. You need to define the level
         * of the {@link LogEvent LogEvent} because this will define if the
         * {@link LogEvent LogEvent} can be sent. If the level is {@link LogEvent#NONE none} then
         * the {@link LogEvent LogEvent} will not be sent
         * </p>
         *
         * @param level {@link Level Level}
         */
        public LogEventBuilder(Level level) {
            _tags = new HashSet<String>();
            _level = level;
        }

        /**
         * <p>
         * Constructor of the {@link LogEventBuilder LogEventBuilder} with a message
         * </p>
         *
         * @param level   {@link Level Level}
         * @param message The message of the log
         * @param tags    tags of the log
         */
        public LogEventBuilder(Level level, String message, String... tags) {
            _tags = new HashSet<>();
            _level = level;
            _message = message;
            addTags(tags);
        }

        /**
         * <p>
         * Constructor of the {@link LogEventBuilder LogEventBuilder}
         * </p>
         * <p>
         * This constructor copies the level, tags and message of a {@link LogEvent LogEvent}
         * </p>
         *
         * @param logEvent {@link LogEvent}
         */
        public LogEventBuilder(LogEvent logEvent) {
            _tags = new HashSet<String>();
            _level = logEvent._level;
            _tags.addAll(logEvent._tags);
            _message = logEvent._message;
        }

        /**
         * Add a tag on the {@link LogEvent LogEvent}. This tag will be add to the tag list
         *
         * @param tag tag of the log
         * @return {@link LogEventBuilder LogEventBuilder} this
         */
        public LogEventBuilder addTag(String tag) {
            _tags.add(tag);
            return this;
        }

        /**
         * @param tags Tags that will be add to the {@link LogEvent LogEvent}
         * @return {@link LogEventBuilder LogEventBuilder} this
         */
        public LogEventBuilder addTags(String... tags) {
            _tags.addAll(Arrays.asList(tags));
            return this;
        }

        public LogEventBuilder processData(Callable<String> aProcess) {
            _jsonCallable = aProcess;
            return this;
        }

        /**
         * @param message Set the message of the object
         * @return {@link LogEventBuilder LogEventBuilder} this
         */
        public LogEventBuilder message(String message) {
            _message = message;
            return this;
        }

        /**
         * Define the data of the log
         *
         * @return {@link LogEventBuilder LogEventBuilder} this
         */
        public LogEventBuilder data(String json) {
            _json = json;
            return this;
        }

        /**
         * @return Build the {@link LogEvent LogEvent}
         */
        public LogEvent build() {
            LogEvent result;
            // When deactivated, build returns a NONE-level event with no tags, which post always
            // drops. The callable is not run in that case.
            if(LogEvent.isActivated()) {
                try {
                    if (_jsonCallable != null) {
                        _json = _jsonCallable.call();
                    }
                } catch (Exception e) {
                    // A failing callable leaves the earlier _json value in place, and the event is
                    // still built.
                    e.printStackTrace();
                }
                result = new LogEvent(this);
            }else{
                result = new LogEvent(NONE);
            }
            return result;
        }
    }

    public static enum Level {
        NONE,
        ERROR,
        WARN,
        INFO
    }

    public static final Level NONE = Level.NONE;
    public static final Level ERROR = Level.ERROR;
    public static final Level WARN = Level.WARN;
    public static final Level INFO = Level.INFO;

    public static final String SESSION = "session";
    public static final String DATA = "data";
    public static final String REQUEST = "request";


    /**
     * Every LogEvent creates its own main-looper Handler, so creating events requires a prepared
     * main looper.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Level of the {@link LogEvent LogEvent}
     */
    private Level _level;

    /**
     * Tag of the {@link LogEvent LogEvent}
     */
    private HashSet<String> _tags;

    /**
     * Message of the {@link LogEvent LogEvent}
     */
    private String _message;

    /**
     * JSON data of the {@link LogEvent LogEvent}
     */
    private String _json;

    /**
     * This static flag is global to the process and starts false, so nothing is posted until
     * activate is called. It is not volatile, so a change made on one thread may not be seen right
     * away on another.
     */
    private static boolean _isActivated;

    /**
     * <p>
     * Private constructor of the {@link LogEvent LogEvent}
     * </p>
     * @param level {@link Level Level}
     */
    private LogEvent(Level level) {
        _tags = new HashSet<String>();
        _level = level;
    }

    /**
     * <p>
     * Constructor of the {@link LogEvent LogEvent}
     * </p>
     *
     * @param logEventBuilder {@link LogEventBuilder LogEventBuilder}
     */
    private LogEvent(LogEventBuilder logEventBuilder) {
        _tags = new HashSet<String>();
        _level = logEventBuilder._level;
        _tags.addAll(logEventBuilder._tags);
        _message = logEventBuilder._message;
        _json = logEventBuilder._json;
    }

    public static void activate() {
        _isActivated = true;
    }

    public static boolean desactivate() {
        _isActivated = false;
        // Always returns false.
        return _isActivated;
    }

    public static boolean isActivated() {
        return _isActivated;
    }

    public Level getLevel() {
        return _level;
    }

    public Set<String> getTags() {
        // This returns the internal set itself, so callers can change the event's tags through it.
        // It is empty for events built while logging is deactivated.
        return _tags;
    }

    public String getMessage() {
        return _message;
    }

    public String getJson() {
        return _json;
    }

    /**
     * <p>
     * Post the {@link LogEvent LogEvent} to an
     * {@link com.ralvavan.utils.square.BusProviderInterface BusProviderInterface}. All objects
     * that are subscribed on
     * {@link com.ralvavan.utils.square.BusProviderInterface BusProviderInterface} with
     * {@link LogEvent LogEvent} class will receive the {@link LogEvent LogEvent}
     * </p>
     */
    public void post() {
        // Both activation and level are checked again at post time, so an event built while active
        // is dropped if logging was deactivated afterwards.
        if(LogEvent.isActivated() && _level != Level.NONE) {
            final BusProviderInterface bus =
                    ServiceLocator.getInstance().getService(BusProviderInterface.class);
            // Without a registered bus, the event is silently discarded.
            if(bus != null) {
                // Bus delivery always happens on the main thread. Calls from other threads are
                // queued and so arrive asynchronously.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    bus.post(this);
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bus.post(LogEvent.this);
                        }
                    });
                }
            }
        }
    }

}
