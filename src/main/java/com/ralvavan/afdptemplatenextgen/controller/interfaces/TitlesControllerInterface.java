package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;

import java.util.List;

/**
 * Loads lists of titles.
 */
public interface TitlesControllerInterface {

    /**
     * A list can come twice: first with the cache flag, then with the network flag.
     */
    interface TitleControllerListener {
        /**
         * @param flags the answer's flags (cache 1, network 2, 0x10000 when another answer follows)
         */
        void onAllTitlesGot(List<Title> titles, int flags, ConnectionError connectionError);
    }
}
