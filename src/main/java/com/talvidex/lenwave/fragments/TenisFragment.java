package com.talvidex.lenwave.fragments;

/**
 * Behaves exactly as BadmintonFragment, declaring no members of its own.
 */
public class TenisFragment extends BadmintonFragment {}
