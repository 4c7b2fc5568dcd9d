package motorola.core_services.cli;

import android.annotation.IntDef;
import android.annotation.NonNull;
import android.annotation.Nullable;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.UserHandle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 *
 * Snippet CLI and app-continuity allows acting on certain activities. This
 * class provides the interface to enable a client developer to specify various
 * states for his application to behave laptop mode.
 *
 * To check whether the device hardware supports CLI: <pre class="prettyprint">
 * CLIManager cli = CLIManager.getInstance(context);
 * boolean isSupported = CLIManager.isCLISupported();
 * </pre>
 *
 * To check whether the specific features are supported: <pre class="prettyprint">
 * CLIManager cli = CLIManager.getInstance(context);
 * boolean isSnippetEnabled = cli.hasFeature(CLIManager.FEATURE_SNIPPET_CLI);
 * boolean isAppContinuityEnabled = cli.hasFeature(CLIManager.FEATURE_APP_CONTINUITY_AT_WILL);
 * </pre>
 *
 * Note: the client is always expected to check whether the feature is supported
 * by device or not.
 *
 */
public class CLIManager {
    /**
     * Holds the shared instance; it is public and non-final, so any caller can read or overwrite
     * it directly, and nothing in this class assigns it.
     */
    public static CLIManager sInstance;

    /**
     * Defines device state constants for CLI.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(prefix = {"DEVICE_"}, value = {
            DEVICE_UNKNOWN,
            DEVICE_CLOSED_HALL,
            DEVICE_CLOSED,
            DEVICE_TENT,
            DEVICE_STAND,
            DEVICE_LAPTOP,
            DEVICE_OPEN,
    })
    public @interface DeviceState {
    }

    /**
     * Device state in which only the built-in display is available.
     * On landscape foldables, this may be the folded state (or inner state).
     * On portrait foldables, this may be unfolded state (or outer state).
     * On rollable, this may be the smaller screen state (or inner state).
     */
    public static final int DEVICE_CLOSED_HALL = 0;

    /**
     * Device state in which only the built-in display is available.
     * Synonymous to CLOSED_HALL when device has no state besides closed state.
     */
    public static final int DEVICE_CLOSED = 1;
    /**
     * Device state in which only the built-in display is available.
     * This state is specifically for portrait/landscape foldable type devices
     * that has a "tented" state in addition to closed state.
     * In this state, built-in display may be available and/or the
     * external display may be available.
     * On landscape foldables, this may be either reversed state (or outer state)
     * or world state (or unfolded state).
     * On portrait foldables, this may be world state (or inner state).
     * On rollable, this may be the larger screen state (or outer state).
     */
    public static final int DEVICE_TENT = 2;
    /**
     * Device state in which the built-in and external displays are available.
     * Typically, the external display is expected to be a CLI display.
     * This state is specifically for devices that has a "stand" state in
     * addition to closed state for checking CLI support.
     * On landscape foldables, this may be the folded and/or reversed states.
     * On portrait foldables, this may be the reversed state.
     * On rollable, this may be the larger screen state (or inner state).
     */
    public static final int DEVICE_STAND = 3;
    /**
     * Device state in which the built-in and external displays are available and
     * typically used for laptop mode by having a basic keyboard and trackpad.
     * On landscape foldables, this may be the tented state only.
     * On portrait foldables, this may be the tented state only.
     * On rollable, this may be the larger screen state only.
     */
    public static final int DEVICE_LAPTOP = 4;
    /**
     * Device state in which the built-in and external displays are available.
     * On landscape foldables, this may be a fully open state.
     * On portrait foldables, this may be the outer state.
     * On rollable, this may be the larger screen state only.
     */
    public static final int DEVICE_OPEN = 5;
    /**
     * Indicates that device state is unknown.
     */
    public static final int DEVICE_UNKNOWN = -1;

    /**
     * Defines OpMode constants for CLI.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(prefix = {"OPMODE_"}, value = {
            OPMODE_ALLOWED,
            OPMODE_IGNORED,
            OPMODE_DEFAULT,
    })
    public @interface OpMode {
    }

    /**
     * Defines OpMode Allowed state.
     *
     * @hide
     */
    public static final int OPMODE_ALLOWED = AppOpsManager.MODE_ALLOWED;

    /**
     * Defines OpMode Ignored state.
     *
     * @hide
     */
    public static final int OPMODE_IGNORED = AppOpsManager.MODE_IGNORED;

    /**
     * Defines OpMode Default state.
     *
     * @hide
     */
    public static final int OPMODE_DEFAULT = 2;

    /**
     * Defines Lid state constants for CLI.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(prefix = {"LID_"}, value = {
           LID_CLOSED,
           LID_OPEN,
           LID_ABSENT,
    })
    public @interface LidState {
    }

    /**
     * Defines Lid open state
     * @hide
     */
    public static final int LID_OPEN = 1;
    /**
     * Defines Lid closed state
     * @hide
     */
    public static final int LID_CLOSED = 0;
    /**
     * Defines Lid absent state
     * @hide
     */
    public static final int LID_ABSENT = -1;

    /**
     * Defines display related constants for CLI.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(prefix = { "DISPLAYMODE_" }, value = {
            DISPLAYMODE_DEFAULT,
            DISPLAYMODE_FULL,
            CLI_DISPLAY,
    })
    public @interface DisplayMode {
    }

    /**
     * Defines default display modes. It can be thought of display mode of host device window
     * when executed in CLI window manager.
     */
    public static final int DISPLAYMODE_DEFAULT = 0;

    /**
     * Defines full display modes. It can be thought of display mode of full-screen CLI
     * window in CLI window manager.
     */
    public static final int DISPLAYMODE_FULL = 1;

    /**
     * Defines constant for CLI display type
     *@hide
     */
    public static final int CLI_DISPLAY = 1;

    /**
     * Defines CLI logical display feature constants.
     *
     * Contains the list of CLI features for which usability must be known
     * before using it.
     *
     * Note that we prefer to use constants instead of enum types.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(prefix = { "FEATURE_" }, value = {
            FEATURE_DEVICE_STATES,
            FEATURE_SNIPPET_CLI,
            FEATURE_FLEXIBLE_WINDOW,
            FEATURE_APP_CONTINUITY_AT_WILL,
            FEATURE_FREE_ROTATION,
            FEATURE_SMALL_CLI,
          })
    public @interface Feature {
    }

    /**
     * CLI feature constant that indicates that CLI device state API
     * is supported.
     */
    public static final int FEATURE_DEVICE_STATES = 0;

    /**
     * CLI feature constant that indicates that the snippet CLI
     * is supported.
     */
    public static final int FEATURE_SNIPPET_CLI = 1;

    /**
     * CLI feature constant that indicates the flexible window sizing
     * in CLI.
     */
    public static final int FEATURE_FLEXIBLE_WINDOW = 2;

    /**
     * CLI feature constant that indicates that app continuity at
     * will is supported.
     */
    public static final int FEATURE_APP_CONTINUITY_AT_WILL = 3;

    /**
     * CLI feature constant that indicates that the device supports
     * free rotation.
     */
    public static final int FEATURE_FREE_ROTATION = 4;

    /**
     * CLI feature constant that indicates that the Small CLI is
     * supported.
     */
    public static final int FEATURE_SMALL_CLI = 5;

    /**
     * Broadcast Action: customizable action to pass the device states.
     * @hide
     */
    public static final String ACTION_DEVICE_STATE_CHANGE =
            "com.motorola.hardware.action.ACTION_DEVICE_STATE_CHANGE";
    /** @hide */
    public static final String EXTRA_DEVICE_STATE =
            "com.motorola.hardware.extra.DEVICE_STATE";

    /**
     * Broadcast Action: action to pass the lid state.
     * @hide
     */
    public static final String ACTION_LID_STATE_CHANGE =
            "com.motorola.hardware.action.ACTION_LID_STATE_CHANGE";
    /** @hide */
    public static final String EXTRA_LID_STATE =
            "com.motorola.hardware.extra.LID_STATE";

    /**
     * Defines Orientation constants for CLI.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(prefix = { "ORIENTATION_" }, value = {
            ORIENTATION_FULLSCREEN,
            ORIENTATION_SENSORPORTRAIT
    })
    public @interface Orientation {
    }

    /**
     * Defines full screen orientation for CLI activity.
     */
    public static final int ORIENTATION_FULLSCREEN = 17;

    /**
     * Defines sensor portrait orientation for CLI activity.
     */
    public static final int ORIENTATION_SENSORPORTRAIT = 16;

    /**
     * Callbacks are delivered on the Handler returned by getHandler(), so an implementation
     * decides which thread runs onCliActivityDisplayModeChange.
     */
    public interface OnSnippetCliDisplayModeChangedListener {
        /**
         * Activity display mode is changed (full-screen / default mode).
         *
         * @param name The name of the Activity.
         * @param displayMode CLI activity display mode (full-screen / default mode).
         */
        default void onCliActivityDisplayModeChange(@NonNull ComponentName name,
                  @DisplayMode int displayMode) {
              // The default body throws, so every listener that can receive a display mode change
              // has to override this method.
              throw new RuntimeException("Stub!");
        }

        /**
         * Gets the Handler to be used for listener callbacks
         */
        Handler getHandler();
    }

    /**
     * Defines CLI transition constants. This mode can be set by user explicitly
     * through UI or by application developer via CLIMode API.
     *
     * Possible values:
     * {@link CLIManager#CLITRANSITION_NEVER},
     * {@link CLIManager#CLITRANSITION_ASK_EVERYTIME},
     * {@link CLIManager#CLITRANSITION_ALWAYS}
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(prefix = { "CLITRANSITION_" }, value = {
            CLITRANSITION_NEVER,
            CLITRANSITION_ASK_EVERYTIME,
            CLITRANSITION_ALWAYS,
    })
    public @interface CliTransition {
    }

    /**
     * Defines never transition into CLI. It can be thought of as denying the
     * requested state transitions of CLI - to CLI.
     * @hide
     */
    public static final int CLITRANSITION_NEVER = 0;

    /**
     * Defines ask to transition into CLI everytime it shows up. It can be thought
     * of as user choice as explicit user input is involved to transition to CLI.
     * @hide
     */
    public static final int CLITRANSITION_ASK_EVERYTIME = 1;

    /**
     * Defines always transition into CLI. It can be thought of as allowing
     * the requested state transitions of CLI at all time.
     * @hide
     */
    public static final int CLITRANSITION_ALWAYS = 2;

    /**
     * Pre-defined permission for protecting CLI functionality.
     * @hide
     */
    public static final String PERMISSION_ACCESS_CLI =
            "com.motorola.hardware.ACCESS_CLI";
    /**
     * Defines CLI access info flags to describe the purpose of getCliAccessPackage API.
     *
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(prefix = { "MATCH_" }, value = {
            MATCH_ALL,
            MATCH_SET_BY_USER,
            MATCH_PRE_GRANTED,
            MATCH_ACCESS_ALLOWED,
            MATCH_ACCESS_DENIED,
            MATCH_TRANSITION_ALLOWED,
            MATCH_TRANSITION_DENIED,
            MATCH_TRANSITION_INTERNAL,
            MATCH_CLI_ONLY,
            MATCH_PRESENT_ON_CLI_ONLY,
    })
    public @interface AccessInfoFlags {
    }

    /**
     * Used to match any app accessing CLI.
     *
     * @hide
     */
    public static final int MATCH_ALL = 0x000001ff;

    /**
     * Used to match any app which has explicitly been granted CLI access by user.
     * It is in addition to the getCliAccessPackages.
     *
     * @hide
     */
    public static final int MATCH_SET_BY_USER = 0x00000001;

    /**
     * Used to match any app which has already been granted CLI access by competent
     * authority. It is in addition to the getCliAccessPackages.
     * When this flag is not used by itself, it filters apps that are pre-granted and
     * have access either allowed or disallowed by user.
     *
     * @hide
     */
    public static final int MATCH_PRE_GRANTED = 0x00000002;

    /**
     * Use to include apps that are allowed to access CLI.
     * When this flag is not used by itself, it filters apps that are explicitly
     * granted access to CLI by user.
     *
     * @hide
     */
    public static final int MATCH_ACCESS_ALLOWED = 0x00000004;

    /**
     * Use to include apps that are not allowed to access CLI.
     * When this flag is not used by itself, it filters apps that are explicitly
     * denied access to CLI by user.
     *
     * @hide
     */
    public static final int MATCH_ACCESS_DENIED = 0x00000008;

    /**
     * Use to include apps that are allowed to transition to CLI.
     * When this flag is not used by itself, it filters apps that are explicitly
     * allowed the transition into CLI by user.
     * In other words, continuity-at-will shall be enabled for these apps.
     *
     * @hide
     */
    public static final int MATCH_TRANSITION_ALLOWED = 0x00000010;

    /**
     * Use to include apps that are not allowed to transition to CLI.
     * When this flag is not used by itself, it filters apps that are explicitly
     * denied for transition into CLI by user.
     * In other words, continuity-at-will shall be explicitly disabled for these apps.
     *
     * @hide
     */
    public static final int MATCH_TRANSITION_DENIED = 0x00000020;

    /**
     * Use when querying internally, to include apps that are allowed to transition to CLI.
     * It includes the default allowed apps in MATCH_TRANSITION_ALLOWED.
     *
     * @hide
     */
    public static final int MATCH_TRANSITION_INTERNAL = 0x00000100;

    /**
     * Use to include operational apps that can only be running inside of CLI.
     * For example, system-ui and laucher are operational apps. This flag shall
     * filter only these apps.
     *
     * @hide
     */
    public static final int MATCH_CLI_ONLY = 0x00000040;

    /**
     * Use to include CLI Aware activities that could be running in either placements.
     * Not using this flag shall include apps in its filter criteria that can run only in CLI.
     *
     * @hide
     */
    public static final int MATCH_PRESENT_ON_CLI_ONLY = 0x00000080;

    /**
     * Constructors
     *
     * @hide
     */
    private CLIManager() {
        // Private, so instances come only from getInstance; calling this constructor always
        // throws.
        throw new RuntimeException("Stub!");
    }

    /**
     * Singleton accessor; the context argument is required, and every body in this class throws
     * RuntimeException, so no call here returns a usable value.
     */
    public static CLIManager getInstance(
            @NonNull Context context) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Static check that needs no instance; it reports hardware support only, and individual
     * features are queried separately through hasFeature.
     */
    public static boolean isCLISupported() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Deprecated static check that takes a context instead of an instance; the class comment
     * points callers to hasFeature(FEATURE_DEVICE_STATES) for device state support.
     */
    @Deprecated
    public static boolean isCLIStatesEnabled(
            @NonNull Context context) {
        throw new RuntimeException("Stub!");
    }

    /**
     * Deprecated; the class comment shows hasFeature(FEATURE_SNIPPET_CLI) as the way to ask
     * whether the snippet CLI is available.
     */
    @Deprecated
    public boolean isSnippetCliEnabled() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Feature API to know the supported CLI feature and capability
     * of this device.
     *
     * @hide
     */
    public boolean hasFeature(@Feature int feature) {
        // Expects one of the FEATURE_ constants, which run from 0 to 5; clients are expected to
        // call this before using any feature-dependent API.
        throw new RuntimeException("Stub!");
    }

    /**
     * Register to receive notifications about Snippet CLI display mode
     * changes.
     *
     * @param listener The listener to register.
     */
    public void registerSnippetCliDisplayModeChangedListener(
            @NonNull OnSnippetCliDisplayModeChangedListener listener) {
        // Register and unregister take the same listener object, so callers keep the reference
        // they registered in order to remove it later.
        throw new RuntimeException("Stub!");
    }

    /**
     * Unregister from receiving Snippet CLI Activity display mode changes.
     *
     * @param listener The listener to unregister.
     */
    public void unregisterSnippetCliDisplayModeChangedListener(
            @NonNull OnSnippetCliDisplayModeChangedListener listener) {
        // Pairs with registerSnippetCliDisplayModeChangedListener; pass the same listener instance
        // that was registered.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the device state {@link CLIManager#DeviceState}
     */
    public int getDeviceState() {
        // Result is one of the DEVICE_ constants; DEVICE_UNKNOWN is -1, so a caller range-checking
        // the value has to allow -1 through 5.
        throw new RuntimeException("Stub!");
    }

    /**
     * CLI device state API to get the cutout information of CLI display.
     * getDisplayCutout() of CLI display is not reliable, this can be used instead.
     * This API returns non-null as long as the CLI display can be identified,
     * but Rect might be zero, if it has no cutout.
     *
     * @return a Rect enclosing the cutout bounding box.
     */
    public @Nullable Rect getCliDisplayCutout() {
        // Null means the CLI display could not be identified, while an empty Rect means the
        // display exists but has no cutout; callers need to handle both cases separately.
        throw new RuntimeException("Stub!");
    }

    /**
     * CLI device state API to get the rotation of CLI display
     * similar to landscape device. This API returns CLI display
     * rotation in landscape device placement without taking into account
     * of the sensor data.
     */
    public int getCliRealRotation() {
        // Rotation is reported as if the device were in landscape placement and ignores sensor
        // data, so it can differ from the rotation the display itself reports.
        throw new RuntimeException("Stub!");
    }

    /**
     * Get the CliTransition mode the calling package into CLI.
     * @param packageName Package name of the requesting app.
     * @return current CliTransition mode of the calling package.
     * @hide there is no requirement for caller permission.
     */
    public int queryCliTransition(@NonNull String packageName) {
        // Returns one of the CLITRANSITION_ values: 0 never, 1 ask every time, 2 always.
        throw new RuntimeException("Stub!");
    }

    /**
     * Get the CliTransition mode of the package for a specified user into CLI.
     * @param packageName Package name of the requesting app.
     * @param user User to query for.
     * @return current CliTransition mode for the package of the specified user.
     * @hide requires INTERACT_ACROSS_USERS permission if "user" is not current user.
     */
    public int queryCliTransitionAsUser(@NonNull String packageName, @NonNull UserHandle user) {
        // Querying a user other than the current one needs INTERACT_ACROSS_USERS, according to the
        // doc tag above.
        throw new RuntimeException("Stub!");
    }

    /**
     * Set transition mode of app into CLI. This also queries PackageManager and
     * ensures that the requesting package has the permission to have it's transition mode changed.
     *
     * Requires <code>PERMISSION_ACCESS_CLI</code> permission.
     *
     * @param packageName Package name of the app to update permissions for.
     * @param mode New CliTransition mode.
     *
     * @hide
     */
    public void setCliTransition(@NonNull String packageName, @CliTransition int mode) {
        // mode has to be one of the CLITRANSITION_ values, and the caller needs
        // PERMISSION_ACCESS_CLI.
        throw new RuntimeException("Stub!");
    }

    /**
     * Set transition mode of app into CLI for a specified user. This also queries PackageManager
     * and ensures that the requesting package has the permission to have it's transition mode
     * changed.
     *
     * Requires <code>PERMISSION_ACCESS_CLI</code> permission.
     *
     * @param packageName Package name of the app to update permissions for.
     * @param mode New CliTransition mode.
     * @param user User to update.
     *
     * @hide
     */
    public void setCliTransitionAsUser(@NonNull String packageName, @CliTransition int mode,
                @NonNull UserHandle user) {
        // Per-user form of setCliTransition; it has the same mode range and permission
        // requirement.
        throw new RuntimeException("Stub!");
    }

    /**
     * Tells whether activity, has been granted CLI access by user.
     *
     * @param packageName Package name of the requesting app.
     *
     * @hide
     */
    public boolean queryCliAccess(@NonNull String packageName) {
        // Package-level access check; the overload that also takes a className works per activity.
        throw new RuntimeException("Stub!");
    }

    /**
     * Tells whether activity, belonging to this Package name has been granted CLI access by user.
     * When {@link CLIManager#MATCH_CLI_ONLY} is set, this API returns false for all the activities
     * belonging to the packageName. And {@link CLIManager#MATCH_PRESENT_ON_CLI_ONLY} has no impact
     * checking presence owing to ambiguity. Therefore, always check with
     * {@link CLIManager#MATCH_SET_BY_USER}.
     *
     * @param packageName Package name of the requesting app.
     * @param className class Name of the requesting activity
     * @return current Access mode for the request activity
     *
     * @hide
     */
    public boolean queryCliAccess(@NonNull String packageName,
            @NonNull String className) {
        // Per-activity access check; see the doc comment above for how the MATCH_CLI_ONLY and
        // MATCH_PRESENT_ON_CLI_ONLY flags affect the result.
        throw new RuntimeException("Stub!");
    }

    /**
     * Tells whether activity, has been granted CLI access by user.
     *
     * @param packageName Package name of the requesting app.
     * @return current Access mode for the requesting activity of the specified user.
     *
     * @hide
     */
    public boolean queryCliAccessAsUser(@NonNull String packageName,
            @NonNull UserHandle user) {
        // Per-user form of the package-level access query.
        throw new RuntimeException("Stub!");
    }

    /**
     * Tells whether activity, has been granted CLI access by user for the specified user.
     *
     * @param packageName Package name of the requesting app.
     * @param className class Name of the requesting activity
     * @return current Access mode for the request activity
     * @hide
     */
    public boolean queryCliAccessAsUser(@NonNull String packageName,
            @NonNull String className, @NonNull UserHandle user) {
        // Per-user form of the per-activity access query.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the list of applications that have permission to run inside CLI on the device.
     *
     * Requires <code>PERMISSION_ACCESS_CLI</code> permission.
     *
     * @param matchFlags additional flags describing how you want to match anything or a category
     * of apps.
     * @return an unsorted list of allowed or non-allowed packages.
     *
     * @hide
     */
    public @NonNull List<String> getCliAccessPackages(
            @AccessInfoFlags int matchFlags) {
        // matchFlags is a bit mask. MATCH_ALL is 0x1ff, which covers bits 0x001 through 0x100, so
        // it includes every MATCH_ flag, MATCH_TRANSITION_INTERNAL among them. Combining flags
        // narrows the filter as each flag's comment describes. The list comes back unsorted, so
        // callers sort it themselves if order matters.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the list of applications that have permission to run inside CLI for the specified
     * user on the device.
     *
     * Requires <code>PERMISSION_ACCESS_CLI</code> permission.
     *
     * @param matchFlags additional flags describing how you want to match anything or a category
     * of apps.
     * @param user the user to query for.
     * @return an unsorted list of allowed or non-allowed packages.
     *
     * @hide
     */
    public @NonNull List<String> getCliAccessPackagesAsUser(
            @AccessInfoFlags int matchFlags,
            @NonNull UserHandle user) {
        // Per-user form of getCliAccessPackages; it takes the same flag mask and also returns an
        // unsorted list.
        throw new RuntimeException("Stub!");
    }

    /**
     * Grant access to run in CLI placement.
     *
     * @param packageName Package name of the app to update permissions for.
     *
     * @hide
     */
    public void grantCliAccess(@NonNull String packageName) {
        // Counterpart of revokeCliAccess; both act on the whole package rather than on single
        // activities.
        throw new RuntimeException("Stub!");
    }

    /**
     * Grant access to run in CLI placement for the specified user.
     *
     * @param packageName Package name of the app to update permissions for.
     * @param user User to grant permission for.
     *
     * @hide
     */
    public void grantCliAccessAsUser(@NonNull String packageName, @NonNull UserHandle user) {
        // Per-user form of grantCliAccess.
        throw new RuntimeException("Stub!");
    }

    /**
     * Revoke CLI access from running inside CLI placement.
     *
     * @param packageName Package name of the app to update permissions for.
     *
     * @hide
     */
    public void revokeCliAccess(@NonNull String packageName) {
        // Counterpart of grantCliAccess for the same package.
        throw new RuntimeException("Stub!");
    }

    /**
     * Revoke CLI access from running inside CLI placement for the specified user.
     *
     * @param packageName Package name of the app to update permissions for.
     * @param user User to revoke permission for.
     *
     * @hide
     */
    public void revokeCliAccessAsUser(@NonNull String packageName, @NonNull UserHandle user) {
        // Per-user form of revokeCliAccess.
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns the task info of the task that is currently showing in the CLI display to be
     * continued into current display.
     *
     * @return RunningTaskInfo
     *
     * @hide
     */
    public @Nullable ActivityManager.RunningTaskInfo getAppContinuityCandidateTaskInfo() {
        // Returns null when there is no task to continue; check for null before calling
        // executeAppcontinuityTransaction.
        throw new RuntimeException("Stub!");
    }

    /**
     * Executes the App Continuity transition by launching the candidate task from CLI display
     * into current display.
     *
     * @return true if App continuity transaction is executed
     *
     * @hide
     */
    public boolean executeAppcontinuityTransaction() {
        // Returns false when the transition was not executed, for example when there is no
        // candidate task.
        throw new RuntimeException("Stub!");
    }

    /**
     * Cancel Auto-lock a future calling of {@link PowerManager#goToSleep()}.
     *
     * @return true if auto-lock has been successfully cancelled.
     *
     * @hide
     */
    public boolean cancelAutoLockContinuityAtWill() {
        // A true result means the pending auto-lock was cancelled; false leaves it scheduled.
        throw new RuntimeException("Stub!");
    }
}
