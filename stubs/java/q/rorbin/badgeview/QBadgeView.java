// Stand-in for BadgeView's QBadgeView (q.rorbin.badgeview), which is not served anywhere here: a plain
// View made with its context, the only member the app uses (it builds one and never binds it).
package q.rorbin.badgeview;

import android.content.Context;
import android.view.View;

public class QBadgeView extends View {
    public QBadgeView(Context context) {
        super(context);
    }
}
