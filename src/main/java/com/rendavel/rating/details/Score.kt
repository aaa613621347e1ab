package com.rendavel.rating.details

/**
 * A score row of a teacher's profile ("sepscores"), which the account profile holds as ScoreTeacher.
 */
typealias Score = com.obvalia.account.profile.ScoreTeacher
