package unnamed;

/** Second name of ToastUtil for MainActivity's calls (the static members are ToastUtil's). */
public final class DialogUtil extends ToastUtil {
}
