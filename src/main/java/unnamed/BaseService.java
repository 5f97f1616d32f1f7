/*
 * Empty abstract base for the program's services; it adds nothing to Service.
 */
package unnamed;

import android.app.Service;

public abstract class BaseService extends Service {
}
