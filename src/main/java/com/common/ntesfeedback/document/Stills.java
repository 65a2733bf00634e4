package com.common.ntesfeedback.document;

/**
 * One still picture of a movie (MovieListItem's stills list).
 */
public class Stills {
}
