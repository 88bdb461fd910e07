package data;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.melrovo.light.TableLamp.database.AppDatabase;
import com.melrovo.light.TableLamp.profile.database.ProfileDao;

import java.util.List;
import java.util.concurrent.Executor;

import model.Profile;

/**
 * Saved profiles. The list is LiveData that follows the table; writes run in order off the main
 * thread, on Room's transaction executor.
 */
public class ProfileRepository {
    private final ProfileDao profileDao;
    private final Executor writer;

    public ProfileRepository(Application application) {
        AppDatabase db = AppDatabase.getDatabase(application);
        profileDao = db.profileDao();
        writer = db.getTransactionExecutor();
    }

    public LiveData<List<Profile>> getProfiles() {
        return profileDao.getAll();
    }

    public void addProfile(final Profile profile) {
        writer.execute(() -> profileDao.insertProfile(profile));
    }

    public void update(final Profile profile) {
        writer.execute(() -> profileDao.updateProfile(profile));
    }

    public void remove(final Profile profile) {
        writer.execute(() -> profileDao.deleteProfile(profile));
    }
}
