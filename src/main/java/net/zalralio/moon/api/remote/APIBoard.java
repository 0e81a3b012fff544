/*
 * Lazily created singleton that reads the board list from the Firebase Remote Config key
 * "boards_list" and parses it into Board objects with the AbstractAPI mapper. The constructor
 * loads the list once, and getBoards loads it again whenever the cached list is empty.
 * getTodayBoards returns only the boards that pass both isValid and isEnabled, in their JSON
 * order.
 */
package net.zalralio.moon.api.remote;

import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.zalralio.moon.api.AbstractAPI;
import net.zalralio.moon.model.Board;
import net.zalralio.moon.ui.util.LogHelper;

public class APIBoard extends AbstractAPI {

    private static final String TAG = LogHelper.makeLogTag(APIBoard.class);

    private static APIBoard instance = null;

    private List<Board> boards = new ArrayList<>();

    private APIBoard() {
        boards = loadBoards();
    }

    /**
     * synchronized, so concurrent first calls still construct a single instance.
     */
    public static synchronized APIBoard instance() {
        if (instance == null) {
            instance = new APIBoard();
        }
        return instance;
    }

    public List<Board> getTodayBoards() {
        return getBoards().stream()
                .filter(Board::isValid)
                .filter(Board::isEnabled)
                .collect(Collectors.toList());
    }

    /**
     * A parse failure is only logged and yields an empty list, so the next getTodayBoards call
     * tries the load again.
     */
    private List<Board> loadBoards() {
        // Get the Firebase instance and retrieve the value at "boards_list"
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String json = firebaseRemoteConfig.getString("boards_list");
        List<Board> boardsLocal = new ArrayList<>();
        try {
            boardsLocal.addAll(Arrays.asList(getMapper().readValue(json, Board[].class)));
        } catch (IOException e) {
            Log.v(TAG, e.getMessage());
        }
        Log.d(TAG, "Boards Loaded " + boardsLocal.size());
        return boardsLocal;
    }

    private List<Board> getBoards() {
        if (boards.isEmpty())
            boards = loadBoards();
        return boards;
    }

}
